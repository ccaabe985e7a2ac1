package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tellaren.i3cam.common.AndroidUtil;
import com.tellaren.i3cam.common.TokLog;

/**
 * 카메라 성공적으로 열면 화면에 뿌려주는 Layout
 *
 * 드래그해서 이 레이아웃을 움직이거나 크기 조정할 수 있음
 *
 */
public class I3SurfaceView extends SurfaceView {
    // 로그 클래스
    private final TokLog logger = new TokLog(I3SurfaceView.class);

    // 레이아웃을 움직일 최소/최대 폭
    private int minWidth, maxWidth;
    // 레이아웃을 움직일 최소/최대 높이
    private int minHeight, maxHeight;

    // 터치 시작 위치와 마지막 터치 위치
    private int firstX, firstY;
    /**
     * Last raw screen position seen. The move and resize handlers share these and both reset them
     * on ACTION_DOWN.
     */
    private int lastX, lastY;

    // 드래그를 통해 화면을 이동할수 있는지 여부
    private boolean isTouchable = false;
    /**
     * Scaled touch slop in pixels: how far a finger must travel before a press counts as a drag.
     */
    private int mTouchSlop = 0;
    /**
     * Once true, it stays true until ACTION_UP, so later moves skip the slop check.
     */
    private boolean moving;

    // 카메라 화면 조정될때 Callback 함수
    private OnCameraSizeChangedListener onCameraSizeChangedListener;

    /**
     * @see android.view.View#View(Context)
     */
    public I3SurfaceView(Context context) {
        super(context);
        init();
    }

    /**
     * @see android.view.View#View(Context, AttributeSet)
     */
    public I3SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public I3SurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 화면 크기 바뀌면 콜백 함수 콜해줌
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With no listener set, size changes are only passed to the superclass.
        if (onCameraSizeChangedListener != null) {
            onCameraSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Gets onCameraSizeChangeListener
     *
     * @return onCameraSizeChangeListener
     */
    public OnCameraSizeChangedListener getOnCameraSizeChangedListener() {
        return onCameraSizeChangedListener;
    }

    /**
     * Set onCameraSizeChangeListener
     *
     * @param onCameraSizeChangedListener callback
     */
    public void setOnCameraSizeChangedListener(OnCameraSizeChangedListener onCameraSizeChangedListener) {
        this.onCameraSizeChangedListener = onCameraSizeChangedListener;
    }

    /**
     * 카메라 초기화
     */
    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        ViewTreeObserver vto = this.getViewTreeObserver();

        final View view = this;

        // The parent's size is only known after layout, so the limits are read in the first global
        // layout pass. The listener then removes itself, so later parent resizes do not update
        // them.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {

                // The parent must be a RelativeLayout, or this cast throws.
                RelativeLayout parent = (RelativeLayout) view.getParent();
                FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) parent.getLayoutParams();

                // The lower bound is a fixed 100 px. The upper bounds are the parent's size at
                // first layout.
                minWidth = 100;
                maxWidth = parent.getWidth();

                minHeight = 100;
                maxHeight = parent.getHeight();

                logger.e(String.format("minWidth = %d, maxWidth = %d", minWidth, maxWidth));
                logger.e(String.format("minHeight = %d, maxHeight = %d", minHeight, maxHeight));

                AndroidUtil.removeOnGlobalLayoutListener(view, this);
            }
        });
    }

    /**
     * Drags the view by changing its left and top margins. diffX and diffY come from values stored
     * before this event, so the slop test uses the distance from ACTION_DOWN to the previous
     * event. For example, with a down at x=100, a move to 105 and then a move to 112, the event at
     * 112 tests 5.
     */
    public boolean onTouchHandleMove(View view, MotionEvent event) {
        int diffX = lastX - firstX;
        int diffY = lastY - firstY;

        // The view must sit in a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                firstX = lastX;
                firstY = lastY;
                break;

            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getRawX();
                int nowY = (int) event.getRawY();

                // Deltas are taken against the previous event, not the down point, so each move
                // adds only its own step.
                int movedX = nowX - lastX;
                int movedY = nowY - lastY;

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                if (moving || Math.abs(diffX) >= mTouchSlop || Math.abs(diffY) >= mTouchSlop) {
                    moving = true;

                    // Only single-finger moves shift the margins, but the clamps below still run
                    // on every drag event.
                    if (event.getPointerCount() == 1) {
                        layoutParams.leftMargin += movedX;
                        layoutParams.topMargin += movedY;
                    }

                    // These clamps keep the view inside the parent: each margin stays in [0, max -
                    // own size]. For example, a 1080 px parent and a 400 px view cap leftMargin at
                    // 680. If the view is larger than the parent, the upper clamp runs last and
                    // leaves a negative margin.
                    if (layoutParams.topMargin < 0) {
                        layoutParams.topMargin = 0;
                    }

                    if (layoutParams.leftMargin < 0) {
                        layoutParams.leftMargin = 0;
                    }

                    if (layoutParams.leftMargin > maxWidth - getWidth()) {
                        layoutParams.leftMargin = maxWidth - getWidth();
                    }

                    if (layoutParams.topMargin > maxHeight - getHeight()) {
                        layoutParams.topMargin = maxHeight - getHeight();
                    }

                    // The new margins only take effect once the params are set back on the view.
                    setLayoutParams(layoutParams);
                    requestLayout();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Ends the drag so the next gesture must pass the slop again.
                moving = false;

                if (event.getPointerCount() == 1 && Math.abs(diffX) < mTouchSlop)
                    if (Math.abs(diffY) < mTouchSlop) {
                        // @TODO : ADD 를 누렀을때 액션을 여기에 추가하면 됨
                    }
                break;
        }

        // Always returns true so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Resizes the view by adding the finger's movement to its width and height. Only ACTION_DOWN
     * and ACTION_MOVE are handled.
     */
    public boolean onTouchHandleResize(View view, MotionEvent event) {
        // The parent must be a RelativeLayout whose own params are FrameLayout.LayoutParams, or
        // this throws.
        FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) ((RelativeLayout) view.getParent()).getLayoutParams();   // getParent()
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                firstX = lastX;
                firstY = lastY;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                int offsetX = x - lastX;
                int offsetY = y - lastY;

                // Width and height must already be pixel sizes. MATCH_PARENT (-1) or WRAP_CONTENT
                // (-2) would be treated as plain numbers here.
                layoutParams.width += offsetX;
                layoutParams.height += offsetY;

                // The reference point advances only while the new size is within [min, max].
                // Otherwise the next offset is measured from the last position that gave an
                // in-range size, and the size is held at the limit.
                if (layoutParams.width >= minWidth && layoutParams.width <= maxWidth) {
                    lastX = (int) event.getRawX();
                }

                if (layoutParams.height >= minHeight && layoutParams.height <= maxHeight) {
                    lastY = (int) event.getRawY();
                }

                layoutParams.width = Math.max(minWidth, Math.min(layoutParams.width, maxWidth));
                layoutParams.height = Math.max(minHeight, Math.min(layoutParams.height, maxHeight));

                setLayoutParams(layoutParams);
                requestLayout();
                break;
            }
        }

        return true;
    }

    /**
     * Gets the value that whether this view is touchable
     *
     * @return @true whether this view is touchable
     */
    public boolean isTouchable() {
        return isTouchable;
    }

    /**
     * @param isTouchable @true if the view is touchable, other wise false
     */
    public void setTouchable(boolean isTouchable) {
        this.isTouchable = isTouchable;
    }

    /**
     * Notified from onSizeChanged with the same arguments.
     */
    public interface OnCameraSizeChangedListener {
        /**
         * 사이즈 바뀌는경우 콜백함수
         *
         * @param w    Current width of this view.
         * @param h    Current height of this view.
         * @param oldw Old width of this view.
         * @param oldh Old height of this view.
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
