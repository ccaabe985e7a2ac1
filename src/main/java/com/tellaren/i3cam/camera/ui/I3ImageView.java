/*
 * Makes an ImageView that sits inside a RelativeLayout and can be dragged around by its margins or
 * resized by its layout width and height. The caller passes touch events to onTouchHandleMove or
 * onTouchHandleResize. Both methods share lastX/lastY and firstX/firstY, and an ACTION_DOWN must
 * come before the moves in each gesture. Size bounds come from the parent's size at the first
 * global layout: at least 100 pixels each way and no more than the parent. The same bounds keep a
 * dragged view inside the parent.
 */
package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellaren.i3cam.common.AndroidUtil;
import com.tellaren.i3cam.common.TokLog;

public class I3ImageView extends ImageView {
	
	private final TokLog logger = new TokLog(I3ImageView.class);

	private boolean isTouchable = false;
	/**
	 * Raw screen coordinates, so the view's own movement during a drag does not change the offsets
	 * worked out from them.
	 */
	private int lastX, lastY;
	private int firstX, firstY;
	private boolean moving;
	/**
	 * The platform's scaled touch slop; a drag must travel at least this far before the view
	 * moves.
	 */
	private int mTouchSlop = 0;
	private int minWidth;
	private int maxWidth;
	private int minHeight;
	private int maxHeight;
	
    public I3ImageView(Context context) {
        super(context);
        this.init();
    }

    public I3ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public I3ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
    	mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    	
    	// Width and height of the parent are only known after layout, so the bounds are read in
    	// the first global layout callback.
    	getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The parent must be a RelativeLayout, the same type the touch handlers assume for
				// the layout params.
				RelativeLayout parent = (RelativeLayout)getParent();
	    		minWidth = 100;
	    		maxWidth = parent.getWidth();
	    		minHeight = 100;
	    		maxHeight = parent.getHeight();
	    		logger.e(String.format("minWidth = %d, maxWidth = %d", minWidth, maxWidth));
	    		logger.e(String.format("minHeight = %d, maxHeight = %d", minHeight, maxHeight));
	    		
	    		// Removed after one call, so the bounds keep the parent's size from the first
	    		// layout even if the parent is resized later.
	    		AndroidUtil.removeOnGlobalLayoutListener(I3ImageView.this, this);
			}
		});
    }

	public boolean onTouchHandleMove(View v, MotionEvent event) {
        // Built from values saved on earlier events, so it is the total travel up to the previous
        // event, not including this one.
        int diffX = lastX - firstX;
        int diffY = lastY - firstY;
   
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int)event.getRawX();
                lastY = (int)event.getRawY();
                
                firstX = lastX;
                firstY = lastY;

                break;
            
            case MotionEvent.ACTION_UP:
                moving = false;
                
				if (event.getPointerCount() == 1) {
					if (Math.abs(diffX) < mTouchSlop && Math.abs(diffY) < mTouchSlop) {

				    }
				}
                
                break;
            
            case MotionEvent.ACTION_MOVE:
                // Offsets are worked out and lastX/lastY advanced even before the slop is passed,
                // so movement inside the slop is dropped. Example with slop 8: a down at x=100,
                // then moves to 105 and 112, give no shift; at 115 the travel so far is 12, so
                // only the 3-pixel step moves the view.
                int offsetX = (int)event.getRawX() - lastX;
                int offsetY = (int)event.getRawY() - lastY;

                lastX = (int)event.getRawX();
                lastY = (int)event.getRawY();

                // Once moving is set it stays true until ACTION_UP, so later small steps are
                // applied without checking the slop again.
                if (moving == true || Math.abs(diffX) >= mTouchSlop || Math.abs(diffY) >= mTouchSlop){
                    moving = true;
                    // With more than one pointer the margins stay put, but the clamps below and
                    // the relayout still run.
                    if (event.getPointerCount() == 1){
                        params.leftMargin += offsetX;
                        params.topMargin += offsetY;
                    }
                    // Keep the view inside the parent bounds
                    if (params.topMargin < 0) {
                    	params.topMargin = 0;
                    }
                    if (params.leftMargin < 0) {
                    	params.leftMargin = 0;
                    }
                    // The left margin is kept within 0 to parent width minus view width; e.g. a
                    // 1080-pixel parent and a 300-pixel view give at most 780.
                    if (params.leftMargin > maxWidth - getWidth()) {
                    	params.leftMargin = maxWidth - getWidth();
                    }
                    if (params.topMargin > maxHeight - getHeight()) {
                    	params.topMargin = maxHeight - getHeight();
                    }
                	
                }
                else {
                    break;
                }

                // Set a new value
                setLayoutParams(params);
                requestLayout();
                break;
        }
        
        // Returns true for every action so the caller keeps getting the rest of the gesture.
        return true;
    }
    
    public boolean onTouchHandleResize(View v, MotionEvent event) {
    	
    	RelativeLayout root = (RelativeLayout)v.getParent();
    	FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        
    	switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	lastX = (int)event.getRawX();
            lastY = (int)event.getRawY();
            
            firstX = lastX;
            firstY = lastY;

            break;
		case MotionEvent.ACTION_MOVE:
			int diffX = (int)event.getRawX() - lastX;
			int diffY = (int)event.getRawY() - lastY;
			
			// The width is changed by the finger's step since lastX and taken to be a pixel count.
			params.width = params.width + diffX;
			params.height = params.height + diffY;
			
			// lastX advances only while the new width lies within minWidth to maxWidth; the size
			// is then held within them.
			if(params.width >= minWidth && params.width <= maxWidth) {
				lastX = (int)event.getRawX();
			}
			if(params.height >= minHeight && params.height <= maxHeight) {
				lastY = (int)event.getRawY();
			}
			// Example with minWidth 100, width 120 and lastX 500: a move to 470 gives 90, so lastX
			// stays at 500 and the width is clamped to 100. Shrinking starts again only once the
			// finger passes back beyond 500.
			params.width = Math.max(minWidth, Math.min(params.width, maxWidth));
			params.height = Math.max(minHeight, Math.min(params.height, maxHeight));
			
			// Set a new value
            setLayoutParams(params);
            requestLayout();
			break;
		}
        
        return true;
    }

	public boolean isTouchable() {
		return isTouchable;
	}

	public void setTouchable(boolean isTouchable) {
		this.isTouchable = isTouchable;
	}
}
