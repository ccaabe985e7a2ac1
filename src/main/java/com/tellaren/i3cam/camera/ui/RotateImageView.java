package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is turned by 0, 90, 180 or 270 degrees about its centre, the same way
 * RotateLayout turns its child.
 */
public class RotateImageView extends ImageView implements Rotatable {

	private int mOrientation;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOrientation(int degrees) {
		degrees = degrees % 360;
		if (mOrientation != degrees) {
			mOrientation = degrees;
			invalidate();
		}
	}

	/**
	 * Shows the bitmap; null clears the image.
	 */
	public void setBitmap(Bitmap bitmap) {
		setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
