/*
 * Shows a text message as a rotated overlay on an activity's window. The constructor inflates a
 * RotateLayout, attaches it to the decor view and applies the orientation. show() makes it visible
 * and schedules mRunnable to fade it out and remove it after TOAST_DURATION. The Handler binds to
 * the looper of the constructing thread, so the runnable runs there.
 */
package com.tellaren.i3cam.camera.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellaren.i3cam.R;
import com.mivolia.androidrecording.camera.Util;

public class RotateTextToast {

	/**
	 * Delay in milliseconds passed to postDelayed, so five seconds.
	 */
	private static final int TOAST_DURATION = 5000;

	RotateLayout mToast;
	Handler mHandler;
	ViewGroup mLayoutRoot;

	public RotateTextToast(Activity activity, int strId, int orientation) {
		this(activity, activity.getString(strId), orientation);
	}

	public RotateTextToast(Activity activity, String text, int orientation) {
		// The toast is added to the decor view so it overlays the whole window.
		mLayoutRoot = (ViewGroup) activity.getWindow().getDecorView();
		mToast = (RotateLayout) activity.getLayoutInflater().inflate(
				R.layout.rotate_text_toast, mLayoutRoot, false);
		mLayoutRoot.addView(mToast);
		TextView tv = (TextView) mToast.findViewById(R.id.message);
		tv.setText(text);
		mToast.setOrientation(orientation);
		mHandler = new Handler();
	}

	/**
	 * Runs once after the delay: fades the toast, detaches it from the decor view and drops the
	 * reference to it.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Util.fadeOut(mToast);
			mLayoutRoot.removeView(mToast);
			mToast = null;
		}
	};

	public void show() {
		mToast.setVisibility(View.VISIBLE);
		mHandler.postDelayed(mRunnable, TOAST_DURATION);
	}

}
