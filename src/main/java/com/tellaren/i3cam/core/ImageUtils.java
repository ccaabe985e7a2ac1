package com.tellaren.i3cam.core;

import android.content.Context;

public class ImageUtils {

	/**
	 * Turns an NV21 frame of width x height clockwise by 0, 90, 180 or 270 degrees into a new
	 * array; for 90 and 270 the result is height wide and width high.
	 */
	public static byte[] rotateYuvImage(Context context, byte[] yuv, int width, int height, int degrees) {
		byte[] out = new byte[yuv.length];
		int frameSize = width * height;
		// The Y plane pixel by pixel, then the interleaved V/U plane pair by pair at half size.
		rotatePlane(yuv, 0, out, 0, width, height, degrees, 1);
		rotatePlane(yuv, frameSize, out, frameSize, width / 2, height / 2, degrees, 2);
		return out;
	}

	private static void rotatePlane(byte[] in, int inOffset, byte[] out, int outOffset, int width, int height,
			int degrees, int bytesPerPixel) {
		boolean swap = degrees == 90 || degrees == 270;
		int outWidth = swap ? height : width;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int outX, outY;
				switch (degrees) {
					case 90:
						outX = height - 1 - y;
						outY = x;
						break;
					case 180:
						outX = width - 1 - x;
						outY = height - 1 - y;
						break;
					case 270:
						outX = y;
						outY = width - 1 - x;
						break;
					default:
						outX = x;
						outY = y;
						break;
				}
				int from = inOffset + (y * width + x) * bytesPerPixel;
				int to = outOffset + (outY * outWidth + outX) * bytesPerPixel;
				for (int i = 0; i < bytesPerPixel; i++)
					out[to + i] = in[from + i];
			}
		}
	}
}
