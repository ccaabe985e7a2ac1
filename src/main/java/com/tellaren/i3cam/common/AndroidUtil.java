package com.tellaren.i3cam.common;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class AndroidUtil {

	public static void removeOnGlobalLayoutListener(View v,
	                                                ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Before API 16 only the older, misspelled method exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Side of one square cell when the screen width is split into the given number of columns.
	 */
	public static int getSquareSize(Activity activity, int columns) {
		return Utils.getLcdSizeWidth(activity) / columns;
	}
}
