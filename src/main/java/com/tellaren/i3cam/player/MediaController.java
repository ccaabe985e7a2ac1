/*
 * Wires the panel's play/pause button, seek bar and time label to a VideoView and keeps them in
 * step with it. show() and hide() toggle the panel and start or stop updateProgress, which reads
 * the position, duration and play state and, while the panel shows, reposts itself on the shared
 * handler every PROGRESS_INTERVAL ms. Seeks, taps and play/pause keys act on the video and then
 * run updateProgress at once. setAnchorView must come first, since videoView stays null until
 * then.
 */
package com.tellaren.i3cam.player;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellaren.i3cam.R;

import java.util.Locale;

/**
 * The controls in the player's controller panel: a play/pause button, a seek bar and the time, for
 * the VideoView given as anchor. While the panel shows, the handler refreshes them every second.
 */
public class MediaController {
	private static final int PROGRESS_INTERVAL = 1000;

	private Context context;
	private Handler handler;
	private RelativeLayout controller;
	private VideoView videoView;

	private ImageView pauseButton;
	private SeekBar progress;
	private TextView time;
	private boolean showing;

	public MediaController(Context context, Handler handler, RelativeLayout controller) {
		this.context = context;
		this.handler = handler;
		this.controller = controller;
		// Starts from the layout's own visibility, so the first show() or hide() animates only
		// when it changes something.
		showing = controller.getVisibility() == View.VISIBLE;

		pauseButton = (ImageView) controller.findViewById(R.id.btn_pause);
		progress = (SeekBar) controller.findViewById(R.id.mediacontroller_progress);
		time = (TextView) controller.findViewById(R.id.time);

		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
				// Only the user's drags seek; the setProgress calls in updateProgress also reach
				// this listener, with fromUser false.
				if (fromUser) {
					videoView.seekTo(position);
					updateProgress.run();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * The video these controls drive.
	 */
	public void setAnchorView(View view) {
		videoView = (VideoView) view;
	}

	public void doPauseResume() {
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.start();
		}
		updateProgress.run();
	}

	public void show() {
		if (!showing) {
			controller.setVisibility(View.VISIBLE);
			controller.startAnimation(AnimationUtils.loadAnimation(context, R.anim.media_controller_in));
			showing = true;
		}
		// Removing first leaves a single pending refresh, however often show() is called.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	public void hide() {
		if (showing) {
			// a hidden view with a running animation is still drawn until the animation ends
			controller.startAnimation(AnimationUtils.loadAnimation(context, R.anim.media_controller_out));
			controller.setVisibility(View.GONE);
			showing = false;
		}
		// Stops the refresh loop; a run already queued does not repost itself, as showing is now
		// false.
		handler.removeCallbacks(updateProgress);
	}

	/**
	 * The play/pause keys (media, headset, space) pause or resume; other keys go to the activity.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			// Acts once per press: the key-up and repeated key-downs are still consumed but change
			// nothing.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				doPauseResume();
				show();
			}
			return true;
		}
		return false;
	}

	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			int position = videoView.getCurrentPosition();
			// The video reports -1 before it is prepared; clamping keeps the seek bar's max at 0
			// instead.
			int duration = Math.max(videoView.getDuration(), 0);
			progress.setMax(duration);
			progress.setProgress(position);
			time.setText(formatTime(position) + " / " + formatTime(duration));
			pauseButton.setImageResource(videoView.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
			if (showing) {
				handler.removeCallbacks(this);
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/**
	 * Minutes are unbounded and seconds are zero-padded: 125000 ms gives 125 s, shown as 2:05, and
	 * 3725000 ms gives 62:05.
	 */
	private String formatTime(int msec) {
		int seconds = msec / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
