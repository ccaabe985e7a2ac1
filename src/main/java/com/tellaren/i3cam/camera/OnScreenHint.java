/*
 * Shows a text hint as a view added straight to the window manager, centred, never focused and
 * letting touches through. makeText builds it, show adds the view and cancel removes it. mShown
 * guards both calls, so a repeated show does not add the view twice and cancel does nothing on a
 * hint that isn't showing.
 */
package com.tellaren.i3cam.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A message over the screen, like a toast that stays until it is cancelled (the storage
 * warnings). The context must be an Activity, whose window the hint is shown in.
 */
public class OnScreenHint {

	private final WindowManager mWindowManager;
	private final TextView mView;
	private boolean mShown;

	private OnScreenHint(Context context) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = new TextView(context);
		mView.setTextColor(Color.WHITE);
		// ARGB: black with alpha 0xC0, so the screen shows faintly through.
		mView.setBackgroundColor(0xC0000000);
		// Converts 12 dp to pixels: at density 2.0 this is 24 px on each side.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mView.setPadding(padding, padding, padding, padding);
	}

	public static OnScreenHint makeText(Context context, String text) {
		OnScreenHint hint = new OnScreenHint(context);
		hint.setText(text);
		return hint;
	}

	public void setText(String text) {
		mView.setText(text);
	}

	public void show() {
		if (mShown)
			return;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		mWindowManager.addView(mView, params);
		// Set only after addView returns, so a failed add leaves the hint marked as hidden.
		mShown = true;
	}

	public void cancel() {
		if (mShown) {
			mWindowManager.removeView(mView);
			mShown = false;
		}
	}
}
