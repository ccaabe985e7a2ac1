package com.tellaren.i3cam.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Holds a PopupWindow for a content view. A subclass sets the view, calls preShow() and then
 * shows mWindow where it wants it. The background is transparent unless one is set.
 */
public class PopupWindows {

	protected PopupWindow mWindow;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Readies the window for showing: sized by its content, and closed by a touch outside it or
	 * the back key.
	 */
	protected void preShow() {
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void setBackgroundDrawable(Drawable background) {
		mWindow.setBackgroundDrawable(background);
	}

	public void setContentView(View root) {
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
