package com.mivolia.androidrecording.video;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.mivolia.androidrecording.R;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.common.TokLog;

/**
 * Owns the phone camera while its preview surface exists: opens it, shows its preview on the
 * surface view, and records its video to an mp4 file in the camera folder, which it registers in
 * the media store. It tells the screen through the VideoRecordingHandler.
 */
public class VideoRecordingManager implements SurfaceHolder.Callback {

	private static final TokLog logger = new TokLog(VideoRecordingManager.class);

	/** Space left free on the storage while recording, in bytes. */
	private static final long LOW_STORAGE_THRESHOLD = 512L * 1024L;

	private final Context context;
	private final AdaptiveSurfaceView surfaceView;
	private final RotateImageView thumbnailButton;
	private final VideoRecordingHandler handler;
	private final CameraManager cameraManager = new CameraManager();

	private boolean previewing;
	private MediaRecorder recorder;
	private String videoFilename;
	private String videoTitle;
	private long recordingStartTime;
	private long dateTaken;

	public VideoRecordingManager(Context context, AdaptiveSurfaceView surfaceView, RotateImageView thumbnailButton,
			VideoRecordingHandler handler) {
		this.context = context;
		this.surfaceView = surfaceView;
		this.thumbnailButton = thumbnailButton;
		this.handler = handler;
		surfaceView.getHolder().addCallback(this);
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Opens the camera, if it is not open yet, and starts its preview on the surface view. Also
	 * called by the screen itself (with null) once its own start is done.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (cameraManager.getCamera() == null) {
			if (!cameraManager.open()) {
				return;
			}
			handler.onOpenCamera(cameraManager.getCamera());
		}
		handler.onSurfaceCreated(holder);
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		handler.onSurfaceChanged(holder, format, width, height);
		// the preview follows the new surface, unless a recording is using it
		if (!isRecording() && cameraManager.getCamera() != null) {
			restartPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopRecording();
		stopPreview();
		handler.onSurfaceDestroyed(holder);
		closeCamera();
	}

	private void startPreview() {
		Camera camera = cameraManager.getCamera();
		if (camera == null || previewing) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException ex) {
			logger.e("Cannot show the preview", ex);
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size previewSize = handler.getPreviewSize();
		if (previewSize != null && isSupported(parameters.getSupportedPreviewSizes(), previewSize)) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
		if (parameters.isZoomSupported()) {
			parameters.setZoom(Math.max(0, Math.min(handler.getZoomValue(), parameters.getMaxZoom())));
		}
		camera.setParameters(parameters);
		// frames go to the screen until it sets a preview callback of its own
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				handler.onPreviewFrame(data);
			}
		});
		camera.startPreview();
		previewing = true;
		handler.onStartPreview();
	}

	private static boolean isSupported(List<Camera.Size> sizes, Camera.Size size) {
		return sizes != null && sizes.contains(size);
	}

	private void stopPreview() {
		Camera camera = cameraManager.getCamera();
		if (camera == null || !previewing) {
			return;
		}
		handler.onStopPreview();
		camera.setPreviewCallback(null);
		camera.stopPreview();
		previewing = false;
	}

	/** Starts the preview again, with the screen's current preview size and zoom. */
	public void restartPreview() {
		stopPreview();
		startPreview();
	}

	private void closeCamera() {
		if (cameraManager.getCamera() == null) {
			return;
		}
		stopPreview();
		cameraManager.release();
		handler.onCloseCamera();
	}

	/** Stops a recording and lets the camera go; the screen calls it when it is destroyed. */
	public void dispose() {
		stopRecording();
		closeCamera();
		surfaceView.getHolder().removeCallback(this);
	}

	public boolean isRecording() {
		return recorder != null;
	}

	/**
	 * Starts recording the camera to a new file in the camera folder, at the screen's video size.
	 */
	public void startRecording() {
		Camera camera = cameraManager.getCamera();
		if (camera == null || isRecording()) {
			return;
		}
		if (handler.onPrepareRecording()) {
			return;
		}
		if (!ImageManager.hasStorage()) {
			handler.updateAndShowStorage(false);
			return;
		}
		// the screen's sizes may have changed in onPrepareRecording
		restartPreview();

		File directory = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME);
		directory.mkdirs();
		dateTaken = System.currentTimeMillis();
		videoTitle = new SimpleDateFormat(context.getString(R.string.video_file_name_format)).format(new Date(dateTaken));
		videoFilename = new File(directory, videoTitle + ".mp4").getPath();

		boolean sound = handler.isEnableSoundRecording();
		MediaRecorder mediaRecorder = new MediaRecorder();
		camera.unlock();
		mediaRecorder.setCamera(camera);
		if (sound) {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		}
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		if (sound) {
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
		Camera.Size videoSize = handler.getVideoSize();
		if (videoSize != null) {
			mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
		}
		mediaRecorder.setOutputFile(videoFilename);
		mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		mediaRecorder.setOrientationHint(handler.getOrientation());
		Location location = handler.getLocation();
		if (location != null) {
			mediaRecorder.setLocation((float) location.getLatitude(), (float) location.getLongitude());
		}
		long space = directory.getUsableSpace() - LOW_STORAGE_THRESHOLD;
		if (space > 0) {
			mediaRecorder.setMaxFileSize(space);
		}
		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
					stopRecording();
					Toast.makeText(context, R.string.spaceIsLow_content, Toast.LENGTH_LONG).show();
				}
			}
		});
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				logger.e("Recording failed: " + what + ", " + extra);
				stopRecording();
			}
		});
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception ex) {
			logger.e("Cannot start recording", ex);
			mediaRecorder.release();
			camera.lock();
			new File(videoFilename).delete();
			return;
		}
		recorder = mediaRecorder;
		recordingStartTime = SystemClock.uptimeMillis();
		thumbnailButton.setEnabled(false);
		handler.onRecordingStarted();
	}

	/**
	 * Stops the recording, registers the video in the media store and hands it to the screen.
	 * Returns false when nothing was recording.
	 */
	public boolean stopRecording() {
		if (recorder == null) {
			return false;
		}
		MediaRecorder mediaRecorder = recorder;
		recorder = null;
		boolean recorded = true;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException ex) {
			// stopped before any frame was written: there is no video
			logger.e("Recording stopped empty", ex);
			recorded = false;
			new File(videoFilename).delete();
		}
		mediaRecorder.release();
		Camera camera = cameraManager.getCamera();
		if (camera != null) {
			camera.lock();
		}
		thumbnailButton.setEnabled(true);
		handler.onVideoRecordingStoped();
		if (recorded) {
			Uri uri = registerVideo(SystemClock.uptimeMillis() - recordingStartTime);
			if (uri != null) {
				handler.acquireVideoThumb(uri, videoFilename);
			}
		}
		handler.updateAndShowStorage(true);
		return true;
	}

	/** Ends the recording and starts a new one, in a new file at the screen's current sizes. */
	public void restartRecording() {
		stopRecording();
		startRecording();
	}

	private Uri registerVideo(long duration) {
		File file = new File(videoFilename);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, videoTitle);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, videoFilename);
		values.put(MediaStore.Video.Media.SIZE, file.length());
		values.put(MediaStore.Video.Media.DURATION, duration);
		values.put(MediaStore.Video.Media.DESCRIPTION, handler.getAddress());
		Location location = handler.getLocation();
		if (location != null) {
			values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
		}
		try {
			return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException ex) {
			logger.e("Cannot register " + videoFilename, ex);
			return null;
		}
	}
}
