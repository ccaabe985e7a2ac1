package com.mivolia.androidrecording.util;

import java.util.List;

import android.hardware.Camera;

/**
 * Picks camera sizes.
 */
public class CameraConfUtils {

	/** How far a size's aspect ratio may stray from the wanted one. */
	private static final double ASPECT_TOLERANCE = 0.1;

	private CameraConfUtils() {
	}

	/**
	 * The size of the list closest to w x h in height among those of its aspect ratio, or among
	 * all when none has it; null for no list.
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null || h == 0) {
			return null;
		}
		double targetRatio = (double) w / h;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}
		if (optimalSize == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}
}
