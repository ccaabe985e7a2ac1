/*
 * Each state is shown by swapping the view's background for one drawable resource, or by removing
 * it, so the latest show or clear call alone decides what is drawn.
 */
package com.mivolia.androidrecording.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mivolia.androidrecording.R;

/**
 * The focus frame over the phone camera's preview: focusing, focused, failed or nothing.
 */
public class FocusRectangle extends View {

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setDrawable(int resid) {
		// The drawable is fetched from the resources on every call; nothing is cached here.
		setBackgroundDrawable(getResources().getDrawable(resid));
	}

	public void showStart() {
		setDrawable(R.drawable.focus_focusing);
	}

	public void showSuccess() {
		setDrawable(R.drawable.focus_focused);
	}

	public void showFail() {
		setDrawable(R.drawable.focus_focus_failed);
	}

	public void clear() {
		setBackgroundDrawable(null);
	}
}
