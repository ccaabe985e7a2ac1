/*
 * Helpers for bitmaps and directories. A view is drawn into a new ARGB_8888 bitmap at its own
 * preferred size; a bitmap is saved as JPEG or encoded to bytes.
 */
package com.tellaren.i3cam.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class TokUtil {

	/**
	 * 뷰영역을 비트맵으로 변환
	 */
	public static Bitmap createBitmapFromView(Context context, View view) {

		// The view's existing layout params are replaced with MATCH_PARENT ones.
		view.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
		// UNSPECIFIED lets the view take whatever size it wants, unbounded by any parent.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(measureSpec, measureSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();

		// A view that measures 0 on either side makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// A null or already recycled bitmap is left alone, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	public static void makeDir(String dir, boolean nomedia) {
		Utils.createDirectory(dir, nomedia);
	}

	/**
	 * Writes the bitmap as a JPEG file at path (Utils.saveBitmap recycles it once written) and
	 * returns that file.
	 */
	public static File bitmap2Jpeg(Bitmap bitmap, String path) {
		Utils.saveBitmap(bitmap, path);
		return new File(path);
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 JPEG; any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}
}
