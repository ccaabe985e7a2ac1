/*
 * Owns one MediaPlayer at a time and has it draw onto this SurfaceView. setVideoURI releases any
 * earlier player, then sets up a new one and prepares it asynchronously. Until onPrepared, start
 * and seekTo only record their requests, and the queries return idle values. The surface callbacks
 * attach the display once both player and surface exist, whichever comes first. A change in video
 * size triggers a new measure that keeps the aspect ratio.
 */
package com.tellaren.i3cam.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellaren.i3cam.common.TokLog;

import java.io.IOException;

/**
 * The surface JJangPlayer plays its video on, through android.media.MediaPlayer. The player is
 * prepared asynchronously: start and seekTo calls made before it is ready are kept and applied
 * when it is.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {
	private final TokLog logger = new TokLog(VideoView.class);

	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	// the surface while it exists; the player draws on it
	private SurfaceHolder surfaceHolder;

	private boolean prepared;
	private boolean startWhenPrepared;
	private int seekWhenPrepared;
	private int videoWidth, videoHeight;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
	}

	/**
	 * Opens the video. A file that cannot be read throws, and the caller stops the playback.
	 */
	public void setVideoURI(Uri uri) throws IOException {
		// Releases any earlier player and clears its pending start and seek, so they don't carry
		// over to the new video.
		stopPlayback();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setDataSource(getContext(), uri);
		// If the surface does not exist yet, surfaceCreated attaches it later.
		if (surfaceHolder != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
		mediaPlayer.prepareAsync();
	}

	public void start() {
		if (prepared) {
			mediaPlayer.start();
		} else {
			startWhenPrepared = true;
		}
	}

	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
		// Also cancels a start asked for before preparation, so a pause wins when both come early.
		startWhenPrepared = false;
	}

	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		// prepared is checked first, so an unprepared or released player is never queried.
		return prepared && mediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * In milliseconds; -1 while the video is not prepared.
	 */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : -1;
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		startWhenPrepared = false;
		seekWhenPrepared = 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// 0 stands for no pending seek, so a requested seek to 0 is not replayed here.
		if (seekWhenPrepared > 0) {
			mp.seekTo(seekWhenPrepared);
			seekWhenPrepared = 0;
		}
		if (startWhenPrepared) {
			mp.start();
			startWhenPrepared = false;
		}
		if (mediaController != null) {
			// Shows the controls, which starts their progress refresh.
			mediaController.show();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		logger.d("playback completed");
		if (mediaController != null) {
			mediaController.show();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	/**
	 * The video keeps its aspect ratio inside the space the layout gives.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// Before the video size is known, both are 0 and the view takes the sizes the specs give.
		if (videoWidth > 0 && videoHeight > 0) {
			// A 640x480 video in 1080x1920 gives 640*1920 > 1080*480, so the video is wider than
			// the space: height becomes 1080*480/640 = 810, and the view measures 1080x810.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaching keeps the player off the destroyed surface; a later surfaceCreated attaches
		// the new one.
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
