/*
 * Keeps the selection as two fractions of the range and maps them to pixels with toScreen and
 * toNormalized, leaving half a thumb height free at each end. onTouchEvent picks a thumb on
 * ACTION_DOWN, moves it on ACTION_MOVE without letting it pass the other, and ends the drag on
 * ACTION_UP or ACTION_CANCEL. valueOf turns a fraction into a rounded Integer of the range only
 * when the listener is told.
 */
package com.tellaren.i3cam.core.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tellaren.i3cam.camera.ui.Rotatable;

/**
 * A horizontal bar with two thumbs that pick a minimum and a maximum between android:min and
 * android:max of its XML (0 and 100 by default; whole numbers, so T is Integer). The listener hears
 * the pair when a thumb is let go, or at every step with setNotifyWhileDragging(true). The thumbs
 * are turned with the phone.
 */
public class RangeSeekBar<T extends Number> extends View implements Rotatable {

	/**
	 * Attributes are read in this namespace, so the XML's android:min and android:max apply.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final int absoluteMin;
	private final int absoluteMax;
	// The selected values, as fractions 0..1 of the range.
	private float normalizedMin = 0f;
	private float normalizedMax = 1f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbWidth;
	private final float thumbHeight;
	private int orientation;

	// The thumb being dragged: 0 none, 1 the minimum, 2 the maximum.
	private int pressedThumb;
	private boolean notifyWhileDragging;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs must not be null, as it is read directly.
		absoluteMin = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		absoluteMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		float density = context.getResources().getDisplayMetrics().density;
		thumbWidth = 12 * density;
		thumbHeight = 24 * density;
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public void setOrientation(int degrees) {
		// % keeps the sign: 450 gives 90, while -90 stays -90.
		orientation = degrees % 360;
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T valueOf(float normalized) {
		// With min 0 and max 100, a fraction of 0.456 gives 45.6, rounded to 46.
		return (T) Integer.valueOf(Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin)));
	}

	private float toScreen(float normalized) {
		// With a width of 300 px and a thumb height of 48 px, fraction 0 lands at 24, 1 at 276 and
		// 0.5 at 150.
		return thumbHeight / 2 + normalized * (getWidth() - thumbHeight);
	}

	private float toNormalized(float x) {
		// Clamped, so a touch past either end selects 0 or 1.
		return Math.max(0f, Math.min(1f, (x - thumbHeight / 2) / (getWidth() - thumbHeight)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) thumbHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawRect(toScreen(0), centerY - 2, toScreen(1), centerY + 2, paint);
		paint.setColor(Color.CYAN);
		canvas.drawRect(toScreen(normalizedMin), centerY - 2, toScreen(normalizedMax), centerY + 2, paint);

		drawThumb(canvas, toScreen(normalizedMin), centerY, pressedThumb == 1);
		drawThumb(canvas, toScreen(normalizedMax), centerY, pressedThumb == 2);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		canvas.save();
		// The turn by -orientation about the thumb's centre sits between save and restore, so it
		// never reaches the track or the other thumb.
		canvas.rotate(-orientation, x, y);
		paint.setColor(pressed ? Color.CYAN : Color.WHITE);
		canvas.drawRoundRect(new RectF(x - thumbWidth / 2, y - thumbHeight / 2, x + thumbWidth / 2, y + thumbHeight / 2),
				thumbWidth / 3, thumbWidth / 3, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer thumb within reach is taken; none when the touch is far from both.
				float toMin = Math.abs(event.getX() - toScreen(normalizedMin));
				float toMax = Math.abs(event.getX() - toScreen(normalizedMax));
				// A thumb is in reach within one thumb height of its centre, measured along x
				// only.
				if (Math.min(toMin, toMax) > thumbHeight)
					return false;
				// When both thumbs sit at one spot, a touch left of it takes the minimum and any
				// other touch takes the maximum, so the pair can be pulled apart either way.
				pressedThumb = toMin < toMax || (toMin == toMax && event.getX() < toScreen(normalizedMin)) ? 1 : 2;
				// Keeps a scrolling parent from taking the drag over.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Each thumb stops at the other, so normalizedMin never exceeds normalizedMax.
				if (pressedThumb == 1)
					normalizedMin = Math.min(toNormalized(event.getX()), normalizedMax);
				else if (pressedThumb == 2)
					normalizedMax = Math.max(toNormalized(event.getX()), normalizedMin);
				invalidate();
				if (notifyWhileDragging)
					notifyListener();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressedThumb = 0;
				invalidate();
				notifyListener();
				break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	private void notifyListener() {
		if (listener != null)
			listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
	}
}
