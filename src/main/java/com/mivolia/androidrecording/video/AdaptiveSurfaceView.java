package com.mivolia.androidrecording.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the phone camera's preview is shown on. MainActivity sizes and places it in its
 * RelativeLayout for each mode (hidden, half, overlay, floating...).
 */
public class AdaptiveSurfaceView extends SurfaceView {

	public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
