package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.vo.OverlayVo;

/**
 * Lets the user drag a rectangle over the view and keeps the last finished one as an overlay. The
 * rectangle is drawn live on screen while the finger moves and stroked into a screen-sized bitmap
 * when the finger lifts. A new touch clears the bitmap and the stored overlay. A rectangle smaller
 * than 50 pixels either way is replaced by the last one that was big enough. A finished rectangle
 * with area is sent to the OnDrawOverlayListener and saved as an OverlayVo. The listener must be
 * set before any touch or call to clear, because both call it directly.
 */
public class I3OverlayView extends View {
	
	private final TokLog logger = new TokLog(I3OverlayView.class);

	public static final float FONT_STROKE_WIDTH = 2f;
	public static final float TOUCH_STROKE_WIDTH = 5f;
	public static final float TOUCH_TOLERANCE = 4f;

	/**
	 * Holds the finished rectangle; it is made in onSizeChanged, so it exists only after the first
	 * layout with a size.
	 */
	protected Bitmap mBitmap;
	protected Canvas mCanvas;
	protected Path mPath;
	protected Paint mPaint;
	protected Paint mPaintFinal;
	protected Paint mTextPaint;

	/**
	 * The latest touch point, set by onTouchEvent before the rectangle logic reads it.
	 */
	protected float mx, my;
	protected float mStartX, mStartY;
	protected boolean isDrawing = false;
	protected boolean isDrawingEnded = false;
	/**
	 * The last start and end corners that passed the size check, kept in touch order and not
	 * sorted.
	 */
	protected float mBeforeStartX = 0, mBeforeStartY = 0;
	protected float mBeforeEndX = 0, mBeforeEndY = 0;

	private int fontSizePixel = 48;
	
	private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	private int mTouchSlop;
	
	public interface OnDrawOverlayListener {
		void onDrawn(int left, int top, int right, int bottom);
		void showOverlay();
		void hideOverlay();
	}
	
	private OnDrawOverlayListener onDrawOverlayListener;

	private int width;
	private int height;
	
	private final int MIN_WIDTH = 50;
	private final int MIN_HEIGHT = 50;

	private OverlayVo mOverlayVo;
	
	public I3OverlayView(Context context) {
		super(context);
		init();
	}

	public I3OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public I3OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public OnDrawOverlayListener getOnDrawOverlayListener() {
		return onDrawOverlayListener;
	}
	
	public void setOnDrawOverlayListener(OnDrawOverlayListener onDrawOverlayListener) {
		this.onDrawOverlayListener = onDrawOverlayListener;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		// A new bitmap is made on every size change, so any finished rectangle drawn before it is
		// lost.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		
		// Kept so clear can rebuild the bitmap at the same size.
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// user drawing
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);

		if (isDrawing) {
			onDrawRectangle(canvas);
		}
	}

	protected void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		fontSizePixel = getContext().getResources().getDimensionPixelSize(R.dimen.draw_text_font_size);
		
		mPath = new Path();
		mPaint = new Paint(Paint.DITHER_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(TOUCH_STROKE_WIDTH);
		
		mTextPaint = new Paint(Paint.DITHER_FLAG);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setDither(true);
		mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
		mTextPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setStrokeWidth(FONT_STROKE_WIDTH);
		mTextPaint.setTextSize(fontSizePixel);

		mPaintFinal = new Paint(Paint.DITHER_FLAG);
		mPaintFinal.setAntiAlias(true);
		mPaintFinal.setDither(true);
		mPaintFinal.setColor(getContext().getResources().getColor(android.R.color.holo_orange_dark));
		mPaintFinal.setStyle(Paint.Style.STROKE);
		mPaintFinal.setStrokeJoin(Paint.Join.ROUND);
		mPaintFinal.setStrokeCap(Paint.Cap.ROUND);
		mPaintFinal.setStrokeWidth(TOUCH_STROKE_WIDTH);
	}
	
	public void reset() {
		mPath = new Path();
	}

	public void clear(boolean isClear) {
		if(width>0 && height >0) {
			// Creating a new bitmap is how the old drawing is erased; before the view has a size
			// there is nothing to erase.
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}
		
		mOverlayVo = null;

		onDrawOverlayListener.hideOverlay();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 첫번째 down에서 지우고 시작한다.
			clear(false);
		}

		// Stored before onTouchEventRectangle so each action sees this event's position as the
		// current corner.
		mx = event.getX();
		my = event.getY();

		onTouchEventRectangle(event);
		
		return true;
	}

	private void onDrawRectangle(Canvas canvas) {
		// The live preview uses mPaint and is never reported; it still updates the last valid
		// corners, so the preview shown on lift is the one that is kept.
		drawRectangle(canvas, mPaint, false);
	}

	private void onTouchEventRectangle(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDrawing = true;
			mStartX = mx;
			mStartY = my;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			isDrawing = false;

			// The final rectangle is stroked into the bitmap with the orange paint and reported,
			// so it stays visible after isDrawing is cleared.
			drawRectangle(mCanvas, mPaintFinal, true);
			
			invalidate();
			break;
		}
	}

	private void drawRectangle(Canvas canvas, Paint paint, boolean isFinal) {
		float startX, endX;
		float startY, endY;

		startX = mStartX;
		endX = mx;
		// The corners are sorted so startX is not greater than endX; e.g. a drag from (300,100) to
		// (100,250) gives x 100 to 300 and y 100 to 250, that is 200 by 150.
		if (startX > endX) {
			endX = mStartX;
			startX = mx;
		}

		startY = mStartY;
		endY = my;
		if (startY > endY) {
			endY = mStartY;
			startY = my;
		}
		
		int width = (int)(startX - endX);
		int height = (int)(startY - endY);
		width = Math.abs(width);
		height = Math.abs(height);

		// Too small a rectangle falls back to the last valid one
		if(width < MIN_WIDTH || height < MIN_HEIGHT) {
			// The saved corners are in touch order, so they are sorted again here.
			startX = mBeforeStartX;
			endX = mBeforeEndX;
			if (startX > endX) {
				endX = mBeforeStartX;
				startX = mBeforeEndX;
			}
	
			startY = mBeforeStartY;
			endY = mBeforeEndY;
			if (startY > endY) {
				endY = mBeforeStartY;
				startY = mBeforeEndY;
			}
				
			width = (int)(startX - endX);
			height = (int)(startY - endY);
			width = Math.abs(width);
			height = Math.abs(height);
		}
		else {
			// Saved unsorted from the raw start and current points; the fallback branch sorts them
			// when it uses them.
			mBeforeStartX = mStartX;
			mBeforeEndX = mx;
			mBeforeStartY = mStartY;
			mBeforeEndY = my;
		}
		
		canvas.drawRect(startX, startY, endX, endY, paint);

		// With no earlier valid rectangle the fallback is empty and nothing is reported.
		if (isFinal && width > 0 && height > 0) {
			// Coordinates are cast to int for the listener, while the OverlayVo keeps the float
			// values.
			onDrawOverlayListener.onDrawn((int)startX, (int)startY, (int)endX, (int)endY);

			mOverlayVo = new OverlayVo(startX, startY, endX, endY);
			
			onDrawOverlayListener.showOverlay();
		}
	}

	public OverlayVo getOverlayVo() {
		return mOverlayVo;
	}
}
