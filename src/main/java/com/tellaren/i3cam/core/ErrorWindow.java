package com.tellaren.i3cam.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An error message laid over the screen's rootPanel. Hidden until show(); a tap calls the
 * listener set with setClickListener.
 */
public class ErrorWindow extends TextView {

	public ErrorWindow(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xCC000000);
		setTextColor(Color.WHITE);
		setVisibility(View.GONE);
	}

	public void setClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	public void show(String message) {
		setText(message);
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
