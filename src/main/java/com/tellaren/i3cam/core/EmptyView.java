package com.tellaren.i3cam.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The message a list shows in its place when it has no items.
 */
public class EmptyView extends TextView {

	public EmptyView(Context context, String message) {
		super(context);
		setText(message);
		setTextColor(Color.GRAY);
		setGravity(Gravity.CENTER);
	}
}
