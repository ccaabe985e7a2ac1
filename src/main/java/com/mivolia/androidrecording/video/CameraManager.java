package com.mivolia.androidrecording.video;

import android.hardware.Camera;

import com.tellaren.i3cam.common.TokLog;

/**
 * Holds the phone's camera while it is open.
 */
public class CameraManager {

	private static final TokLog logger = new TokLog(CameraManager.class);

	private Camera camera;

	/** The open camera, or null. */
	public Camera getCamera() {
		return camera;
	}

	/** Opens the back camera; false when the phone has none or another app holds it. */
	boolean open() {
		try {
			camera = Camera.open();
		} catch (RuntimeException ex) {
			logger.e("Cannot open the camera", ex);
			camera = null;
		}
		return camera != null;
	}

	void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
