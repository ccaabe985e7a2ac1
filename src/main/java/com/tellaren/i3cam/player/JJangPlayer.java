/*
 * Plays one video full screen with the screen kept on, overlaying a custom controller and offering
 * a PDF export of the clip. The URI and two time values come from the intent on first launch or
 * from restoreInstance after recreation. playVideo starts playback and seeks either to saveTime
 * minus startTime or to a remembered position. onPause records the position and the playing flag,
 * and onResume reapplies them only after a pause. Key events go to the controller first.
 */
package com.tellaren.i3cam.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.pdf.CreatePDFActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JJangPlayer extends BaseFragmentActivity {
	private final TokLog logger = new TokLog(JJangPlayer.class);
	/**
	 * Delay in milliseconds before the FADE_OUT message posted in onStart is delivered.
	 */
	private static final int sDefaultTimeout = 5000;

	/**
	 * Message codes for mHandler, which is also handed to MediaController in onCreate.
	 */
	private static final int FADE_OUT = 1;
	public static final int SET_PLAY_TIME = 2;
	public static final int SET_CURRENT_ADDRESS = 3;
	private static final int SLIDE_TOP_OUT = 4;
	private static final int SLIDE_TOP_IN = 5;
	public static final int HIDE_CONTROLLER = 6;
	public static final int PLAY_PREV = 7;
	public static final int PLAY_NEXT = 8;
	public static final int SHOW_CONTROLLER = 9;


	protected float screenDensity_ = 1.0f;

	public Context mContext;

	private Bundle bundle;
	private VideoView videoView;

    private long startTime;
    private long saveTime;

    private RelativeLayout controller;
    private Animation media_controller_in;
    private Animation media_controller_out;

	private MediaController movieController;

	private Uri videoUri;
	private Display display;
	private int lastedPosition;
	private boolean lastedPlaying;
	boolean isUserLeaveHint;


	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void setDefaultActionBar() {
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActiveAnimation(true);
		// Window flags are set before super.onCreate and setContentView so the content is laid out
		// full screen from the start.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			restoreInstance(savedInstanceState);
		} else {
		videoUri = getIntent().getData();
		startTime = getIntent().getLongExtra("startTime", 0l);
		saveTime = getIntent().getLongExtra("saveTime", 0l);
		}

		// finish() does not stop onCreate. playVideo returns early when the URI is null.
		if (videoUri == null) {
			finish();
		}

		mContext = this;
		setContentView(R.layout.widget_player);

		media_controller_in = AnimationUtils.loadAnimation(mContext, R.anim.media_controller_in);
		media_controller_out = AnimationUtils.loadAnimation(mContext, R.anim.media_controller_out);

		videoView = (VideoView) findViewById(R.id.surface);


		controller = (RelativeLayout) findViewById(R.id.controller);
		controller.bringToFront();

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// The controller receives the handler and the overlay layout; it is attached to the video
		// view and then anchored to it.
		movieController = new MediaController(this, mHandler, controller);
		videoView.setMediaController(movieController);
		movieController.setAnchorView(videoView);

        findViewById(R.id.btn_pdf).setOnClickListener(clickListener);
		playVideo(videoUri);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("startTime", startTime);
		outState.putLong("saveTime", saveTime);

		// Refreshes the position from the view so the saved value is current; lastedPlaying keeps
		// whatever onPause recorded.
		if (videoView != null) {
			lastedPosition = videoView.getCurrentPosition();
		}
		outState.putInt("lastedPosition", lastedPosition);
		outState.putBoolean("lastedPlaying", lastedPlaying);
		outState.putParcelable("uri", videoUri);

		logger.e("onSaveInstanceState   lastedPosition->" + lastedPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onStart and repeats restoreInstance, so fields already read from the bundle in
	 * onCreate are read again from the same bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		restoreInstance(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void restoreInstance(Bundle savedInstance) {
		startTime = savedInstance.getLong("startTime", 0);
		saveTime = savedInstance.getLong("saveTime", 0);
		lastedPosition = savedInstance.getInt("lastedPosition", 0);
		lastedPlaying = savedInstance.getBoolean("lastedPlaying", false);
		videoUri = savedInstance.getParcelable("uri");
		logger.e("onRestoreInstanceState   lastedPosition->" + lastedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.e("onResume");
		isUserLeaveHint = false;

		// isPause is false on the first resume after onCreate, where playVideo has already handled
		// seeking. Only a resume that follows onPause restores the position, and it then clears
		// the position so it is applied once.
		if (isPause) {
			if(videoView != null) {
				if (lastedPosition > 0) {
					videoView.seekTo(lastedPosition);
					lastedPosition = 0;
				}
				if (lastedPlaying) {
					// Pairs with the doPauseResume call made in onPause when the video was
					// playing.
					movieController.doPauseResume();
					lastedPlaying = false;
				}

			}

			isPause = false;
		}

        movieController.show();

	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.e("onPause");
		if (videoView != null) {
			lastedPosition = videoView.getCurrentPosition();
			// doPauseResume is called only while the video is playing, and lastedPlaying records
			// that so onResume calls it once more.
			if (videoView.isPlaying()) {
				lastedPlaying = true;
				movieController.doPauseResume();
			}
		}
        movieController.hide();

		isPause = true;

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		logger.d("onUserLeaveHint-->");
		isUserLeaveHint = true;
	}

	private boolean checkSdCard() {
		boolean isSdCard;
		// A read-only mount or any other state counts as no card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			isSdCard = true;
		} else {
			isSdCard = false;
		}
		return isSdCard;
	}

	@Override
	protected void onStart() {
		// Any pending FADE_OUT is dropped first, so at most one is queued per onStart.
		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.removeMessages(FADE_OUT);
		mHandler.sendMessageDelayed(msg, sDefaultTimeout);
		super.onStart();

	}

	/**
	 * True between onPause and the following onResume.
	 */
	private boolean isPause = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_pdf) {
				Intent intent = new Intent(getContext(), CreatePDFActivity.class);
				intent.setData(videoUri);
				// The duration is read from the view at the moment of the click.
				intent.putExtra("duration", videoView.getDuration());
				intent.putExtra("type", CreatePDFActivity.PDF_TYPE_VIDEO);
				intent.putExtra("logo", getIntent().getIntExtra("logo", 0));
				startActivity(intent);
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// messages are received but no action is taken on them
		}
	};

	private void playVideo(Uri uri) {

		if (uri == null) {
			return;
		}
		try {
			videoView.stopPlayback();
			videoView.setVideoURI(uri);
			videoView.start();
			videoView.requestFocus();

			// saveTime takes precedence over lastedPosition: with startTime 1000 and saveTime 4000
			// the seek goes to 3000. saveTime is then zeroed so a later call falls back to
			// lastedPosition.
			if (saveTime > 0) {
				int seekMills = (int) (saveTime - startTime);
				logger.d("seekMills==>" + seekMills);
				videoView.seekTo(seekMills);
				saveTime = 0;
			}
			else {
				if (lastedPosition > 0) {
					videoView.seekTo(lastedPosition);
					lastedPosition = 0;
				}
			}


		} catch (Exception e) {
			// Any exception from setup or seeking is logged and playback is stopped rather than
			// propagated.
			logger.d("error: " + e.getMessage(), e);
			if (videoView != null) {
				videoView.stopPlayback();
			}
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The controller gets each key first; the activity's default handling runs only when the
		// controller does not consume the event.
		if (movieController != null) {
			if (movieController.dispatchKeyEvent(event))
				return true;
			else
				return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	public void hideMediaController(){
		movieController.hide();
	}

	public void showMediaController(){
		movieController.show();
	}


}
