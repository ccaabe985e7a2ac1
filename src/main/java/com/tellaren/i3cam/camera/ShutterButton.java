package com.tellaren.i3cam.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.tellaren.i3cam.camera.ui.RotateImageView;

/**
 * The shutter: pressing it reports focus on, releasing it reports focus off, and a tap (pressed
 * and released on the button) reports a click. A long click is the caller's, through
 * setOnLongClickListener; after it the release brings no click.
 */
public class ShutterButton extends RotateImageView {

	public interface OnShutterButtonListener {
		void onShutterButtonFocus(ShutterButton button, boolean pressed);
		void onShutterButtonClick(ShutterButton button);
	}

	private OnShutterButtonListener mListener;

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		mListener = listener;
	}

	@Override
	public void setPressed(boolean pressed) {
		boolean changed = pressed != isPressed();
		super.setPressed(pressed);
		if (changed && mListener != null) {
			mListener.onShutterButtonFocus(this, pressed);
		}
	}

	@Override
	public boolean performClick() {
		boolean result = super.performClick();
		if (mListener != null) {
			mListener.onShutterButtonClick(this);
		}
		return result;
	}
}
