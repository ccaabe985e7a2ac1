package com.mivolia.androidrecording.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Helpers of the camera screens: display rotation, bitmap rotation, preview frame decoding.
 */
public class Util {

	private Util() {
	}

	/**
	 * The display's rotation in degrees: 0, 90, 180 or 270.
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * Returns the bitmap turned clockwise by degrees, recycling the original when a new one was
	 * made; null or 0 degrees gives the bitmap back as it is.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees % 360 == 0 || b == null) {
			return b;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
		try {
			Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			if (rotated != b) {
				b.recycle();
			}
			return rotated;
		} catch (OutOfMemoryError ex) {
			// keep the unrotated bitmap rather than none
			return b;
		}
	}

	/**
	 * Decodes an NV21 (YUV 4:2:0, interleaved V/U) preview frame of width x height into ARGB
	 * pixels.
	 */
	public static void decodeYUV(int[] argb, byte[] yuv, int width, int height) {
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & yuv[yp]) - 16;
				if (y < 0) {
					y = 0;
				}
				if ((i & 1) == 0) {
					v = (0xff & yuv[uvp++]) - 128;
					u = (0xff & yuv[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				int r = y1192 + 1634 * v;
				int g = y1192 - 833 * v - 400 * u;
				int b = y1192 + 2066 * u;
				r = Math.max(0, Math.min(262143, r));
				g = Math.max(0, Math.min(262143, g));
				b = Math.max(0, Math.min(262143, b));
				argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	/**
	 * The index of s in array, or -1.
	 */
	public static int indexOf(String[] array, String s) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fades the view out and leaves it gone.
	 */
	public static void fadeOut(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		Animation animation = new AlphaAnimation(1F, 0F);
		animation.setDuration(400);
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}
}
