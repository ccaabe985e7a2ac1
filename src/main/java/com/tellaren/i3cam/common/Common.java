/*
 * Static helpers for the screens: a portrait check, bitmap rotation with resizing, setting a
 * background, toasts and alert dialogs.
 */
package com.tellaren.i3cam.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

public class Common {

	public static boolean isPortraitMode(Context context) {
		// Only ORIENTATION_PORTRAIT counts; landscape and undefined both give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Rotates the bitmap by degrees and scales the result to width x height. A null bitmap gives
	 * null; the source bitmap is left as it is.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, int width, int height) {
		if (bitmap == null)
			return null;

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// With the rotation matrix, the new bitmap is sized to the rotated bounds, so 90 or 270
		// swap the sides (640x480 becomes 480x640).
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		// The rotated copy is returned as it is when it already has the requested size, which
		// avoids a second copy.
		if (rotated.getWidth() == width && rotated.getHeight() == height)
			return rotated;

		// Stretches to exactly width x height with filtering; the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(rotated, width, height, true);
	}

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void toast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showMessageDialog(Context context, String title, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// Either listener may be null, and then that button only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener)
				.show();
	}

	/**
	 * One OK button with no listener, so it only closes the dialog.
	 */
	public static void showMessageDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
