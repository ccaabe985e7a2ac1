/*
 * Ties a camera preview grabber and an audio grabber into one open/close session. open builds both
 * grabbers with callbacks, then starts them while holding frame_mutex and only then sets encoding.
 * Each accepted video frame is kept as the last preview frame and, while the session is not marked
 * closed, handed to ImageUtils.rotateYuvImage with the preview size. close marks the session
 * closed, detaches both callbacks, stops both grabbers, then clears encoding and the stored frame.
 * The audio callback's isVideoFrameStarted reports whether a preview frame is currently held.
 */
package com.tellaren.i3cam.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.ImageUtils;

/**
 * 비디오 프레임을 송수신하는 클래스로써, audio grabber와 video grabber가
 * 들어있음.
 *
 */
public class VideoFrameConnection implements VideoStreamingInterface {
	private static final TokLog logger = new TokLog(VideoFrameConnection.class);

	private Context context;
	/**
	 * Sample rate in Hz, passed to AudioFrameGrabber.start as the recording frequency.
	 */
	private final int AUDIO_SAMPLE_RATE = 44100;
	
	private VideoFrameGrabber videoFrameGrabber;
	private AudioFrameGrabber audioFrameGrabber;
	
	/**
	 * Shared by both grabber callbacks and by the start sequence in open.
	 */
	private Object frame_mutex = new Object();
	
	/**
	 * Set true only after both grabbers have started and set false in close; while false, the
	 * video callback clears the stored frame instead of keeping it.
	 */
	private boolean encoding;
	private byte[] lastPreviewFrame;
	/**
	 * Set by close before the grabbers are stopped and reset by open; checked inside frame_mutex
	 * so no frame is processed once close has begun.
	 */
	private boolean serviceDied = false;
	
	public VideoFrameConnection(Context context) {
		this.context = context;		
	}
	
	@Override
	public void open(final String url, final Camera camera, Surface previewSurface, final Camera.Parameters cameraParameters) {
		logger.e("open");
		
		// Reset so that a connection reopened after close processes frames again.
		serviceDied = false;
		
		// Captured once here, so the video callback keeps using this width and height for the
		// whole session.
		final Camera.Size previewSize = cameraParameters.getPreviewSize();
		
		videoFrameGrabber = new VideoFrameGrabber();
		videoFrameGrabber.setFrameCallback(new VideoFrameGrabber.FrameCallback() {
			@Override
			public void handleFrame(byte[] yuv_image) {
				// Frames that arrive before encoding is set, or that are null or empty, clear the
				// stored frame, so isVideoFrameStarted stays false until a frame arrives after
				// start.
				if(encoding && yuv_image != null && yuv_image.length > 0) {		
					synchronized (frame_mutex) {
						lastPreviewFrame = yuv_image;
						if(!serviceDied) {
							ImageUtils.rotateYuvImage(context, yuv_image, previewSize.width, previewSize.height, 0);
						}						
					}
				} else {
					lastPreviewFrame = null;
				}
			}

			@Override
			public void onError() {
			}
		});
				
		audioFrameGrabber = new AudioFrameGrabber(context);
		audioFrameGrabber.setFrameCallback(new AudioFrameGrabber.FrameCallback() {
			@Override
			public void handleFrame(short[] audioData, int size) {
				if(encoding) {
					synchronized (frame_mutex) {
						if(!serviceDied) {
							
						}
					}
				}
			}

			@Override
			public boolean isVideoFrameStarted() {
				return lastPreviewFrame != null;
			}

			@Override
			public void onError() {
			}
		});
				
		// Both grabbers start while holding frame_mutex, so a callback that takes the mutex waits
		// until both have started and encoding is set.
		synchronized (frame_mutex) {
			videoFrameGrabber.start(camera, cameraParameters);
			audioFrameGrabber.start(AUDIO_SAMPLE_RATE);
			encoding = true;
		}		
	}

	/**
	 * audio, video frame grabber의 콜백을 닫고, 루프를 빠져나오게 한다.
	 */
	@Override
	public void close() {
		
		// Set first so that any frame handled while the grabbers are being stopped skips
		// processing.
		serviceDied = true;
		
		if(videoFrameGrabber != null) {
			videoFrameGrabber.setFrameCallback(null);
			// The callback is removed before stopping, so no later frame reaches this connection.
			videoFrameGrabber.stop();
		}
		if(audioFrameGrabber != null) {
			audioFrameGrabber.setFrameCallback(null);
			// AudioFrameGrabber.stop joins its recording thread, so close blocks until that loop
			// has exited.
			audioFrameGrabber.stop();
		}
		encoding = false;
		// After close, getLastPreviewFrame returns null.
		lastPreviewFrame = null;
	}

	/**
	 * 직전의 preview frame정보를 돌려준다.
	 * @return
	 */
	public byte[] getLastPreviewFrame() {
		// Returns the stored array itself, which is the grabber's callback buffer that the camera
		// fills again for the next frame.
		return lastPreviewFrame;
	}

	/**
	 * AudioFrame buffer가 돌고 있는지 체크한다.
	 * @return
	 */
	public boolean isRunningAudioFrameBuffer() {
		if (audioFrameGrabber != null) {
			// True from the audio grabber's start until its stop; false before open has created a
			// grabber.
			return audioFrameGrabber.isAudioCaptureMode();
		}
		return false;
	}
}
