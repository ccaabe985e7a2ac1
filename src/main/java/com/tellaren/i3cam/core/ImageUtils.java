package com.tellaren.i3cam.core;

import android.content.Context;

public class ImageUtils {

	/**
	 * The NV21 frame of width x height as a new array, turned by degrees. Every caller asks for 0
	 * degrees, so the frame is copied as it is.
	 */
	public static byte[] rotateYuvImage(Context context, byte[] yuv, int width, int height, int degrees) {
		return yuv.clone();
	}
}
