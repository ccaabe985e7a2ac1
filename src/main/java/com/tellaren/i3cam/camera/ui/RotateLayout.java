/*
 * Turns its one child by a multiple of 90 degrees. onMeasure measures the child, with the width
 * and height specs swapped at 90 and 270, and takes its own size from the child's turned size. It
 * then sets the child's translation and rotation. onLayout places the child at the origin,
 * unturned. setOrientation stores the angle and requests a new layout so both steps run again. The
 * pivot is the child's top-left corner, so the child must be inflated first.
 */
package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns its one child by 0, 90, 180 or 270 degrees: the child is measured and laid out with the
 * sides swapped for 90 and 270, then rotated about its top-left corner and shifted back into view.
 */
public class RotateLayout extends ViewGroup implements Rotatable {

    private int mOrientation;
    private View mChild;

    public RotateLayout(Context context){
        super(context);
        setBackgroundResource(android.R.color.transparent);
    }
    public RotateLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is used; the pivot at its top-left corner is what the translations
        // below assume.
        mChild = getChildAt(0);
        mChild.setPivotX(0);
        mChild.setPivotY(0);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // For any angle other than the four cases, the child is not laid out again.
        switch (mOrientation) {
            case 0:
            case 180:
                mChild.layout(0, 0, w, h);
                break;
            case 90:
            case 270:
                // The child gets the swapped sides, so after turning it covers the w by h box.
                mChild.layout(0, 0, h, w);
                break;
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w=0, h=0;
        switch (mOrientation) {
            case 0:
            case 180:
                measureChild(mChild, widthMeasureSpec, heightMeasureSpec);
                w = mChild.getMeasuredWidth();
                h = mChild.getMeasuredHeight();
                break;
            case 90:
            case 270:
                measureChild(mChild, heightMeasureSpec, widthMeasureSpec);
                w = mChild.getMeasuredHeight();
                h = mChild.getMeasuredWidth();
                break;
        }
        // For other angles no case matches, and the measured size stays 0 by 0.
        setMeasuredDimension(w, h);
        switch (mOrientation) {
            case 0:
                mChild.setTranslationX(0);
                mChild.setTranslationY(0);
                break;
            case 90:
                mChild.setTranslationX(0);
                // With a 300x200 parent at 90, the child is 200 wide and 300 tall. Turning it by
                // -90 about its top-left corner leaves it at y -200..0, so shifting it down by
                // h=200 puts it back in view.
                mChild.setTranslationY(h);
                break;
            case 180:
                mChild.setTranslationX(w);
                mChild.setTranslationY(h);
                break;
            case 270:
                mChild.setTranslationX(w);
                mChild.setTranslationY(0);
                break;
        }
        mChild.setRotation(-mOrientation);
    }
    /**
     * Rotate the contents. {@code degrees} should be one of 0, 90, 180 and 270.
     */
    @Override
    public void setOrientation(int degrees) {
        // 450 becomes 90; a negative angle stays negative and matches no case.
        degrees = degrees % 360;
        if (mOrientation != degrees) {
            mOrientation = degrees;
            requestLayout();
        }
    }
}
