package com.mivolia.androidrecording.video;

import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * What VideoRecordingManager asks of and tells the screen that shows the phone camera.
 */
public interface VideoRecordingHandler {

	/** Called before a recording starts, to fix the sizes; true when the screen has handled it and no recording starts. */
	boolean onPrepareRecording();

	/** The size to record at; null for the camera's own. */
	Camera.Size getVideoSize();

	/** The size to preview at; null for the camera's own. */
	Camera.Size getPreviewSize();

	/** The phone's orientation in degrees (0, 90, 180, 270). */
	int getOrientation();

	void onSurfaceCreated(SurfaceHolder holder);

	void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

	void onSurfaceDestroyed(SurfaceHolder holder);

	void onStopPreview();

	void onStartPreview();

	void onOpenCamera(Camera camera);

	void onCloseCamera();

	/** The zoom step to restore when the preview starts. */
	int getZoomValue();

	void onPreviewFrame(byte[] data);

	void updateAndShowStorage(boolean mayHaveSd);

	/** A recorded video has been registered in the media store under videoUri. */
	void acquireVideoThumb(Uri videoUri, String videoFilename);

	/** Where the phone is, for the recording; null if unknown. */
	Location getLocation();

	String getAddress();

	void onRecordingStarted();

	void onVideoRecordingStoped();

	float getTemperature();

	boolean isEnableSoundRecording();
}
