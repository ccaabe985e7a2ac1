package com.mivolia.androidrecording.video;

import java.util.List;

import android.hardware.Camera;

/**
 * Asks the phone camera what it can do.
 */
public class CameraHelper {

	private CameraHelper() {
	}

	/**
	 * The sizes the camera records video at: its video sizes or, for a camera without separate
	 * ones, its preview sizes; null without a camera.
	 */
	public static List<Camera.Size> getCameraSupportedVideoSizes(Camera camera) {
		if (camera == null) {
			return null;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
		return sizes != null ? sizes : parameters.getSupportedPreviewSizes();
	}
}
