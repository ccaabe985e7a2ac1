/*
 * Overlays measurement shapes and temperature labels on a camera image. It draws them into an
 * off-screen ARGB bitmap that onDraw copies to the screen, with a live preview drawn over it while
 * a finger is down. onTouchEvent stores the touch point in mx/my and then dispatches on
 * mCurrentShape to a per-shape handler: on DOWN the handler anchors mStartX/mStartY, on MOVE it
 * calls invalidate, and on UP it either paints onto mCanvas or records the geometry in capped
 * lists of points, rectangles, lines and ovals that getters expose. The synchronized draw methods
 * take value objects that already carry max, average and minimum temperatures, wipe the bitmap and
 * redraw the shapes with labels clamped to a range chosen by device_mode and _recogNumber. A
 * bitmap must exist before any drawing, so onSizeChanged with a non-zero size or
 * setBackgroundBitmap has to run first, and alarm rectangles also need setResolution.
 */
package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.TokUtil;
import com.tellaren.i3cam.common.UIUtility;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.CommonData;
import com.tellaren.i3cam.usb.I3Camera;
import com.tellaren.i3cam.vo.CirclePointVo;
import com.tellaren.i3cam.vo.LineVo;
import com.tellaren.i3cam.vo.OvalVo;
import com.tellaren.i3cam.vo.RectangleVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handlers and onDraw talk through shared fields. A handler writes mStartX, mStartY, mx, my
 * and isDrawing, and onDraw reads them to render the preview, so a new shape handler must set the
 * same fields for its preview to appear.
 */
public class DrawingView extends View {

    /**
     * These mode values are matched against mCurrentShape. In onTouchEvent, LINE, SMOOTHLINE,
     * SQUARE, RECTANGLE, RECTANGLE_ALARM, CIRCLE and TRIANGLE have handlers, CIRCLE_TEXT drives
     * only the long-press check, and the other values fall through to the default case, so touches
     * in those modes only update mx/my.
     */
    public static final int NONE = 0; // 아무것도 없을때
    public static final int LINE = 1; // 선그리
    public static final int SMOOTHLINE = 2; // 부드러운 선그리기
    public static final int RECTANGLE = 3; // 직사각형
    public static final int SQUARE = 4; // 사각형
    public static final int CIRCLE = 5; // 원
    public static final int TRIANGLE = 6; // 삼각형
    public static final int CIRCLE_TEXT = 7; // 원 앞에 Text 붙임
    public static final int MIN_MAX = 8; // 최대 최소 포인터
    public static final int RECTANGLE_ALARM = 9; // 알람을 위한 직사각형
    public static final int DEAD_COR = 10; // 불량
    /**
     * Defaults to 0, which equals NONE, so a new view ignores drawing gestures until
     * setCurrentMode picks a shape.
     */
    private int mCurrentShape;

    // define the graph alignment
    public static final int GRAPH_ALIGN_TOP = 1;
    /**
     * Only GRAPH_ALIGN_TOP is referenced in this class, as the initial value of graphAlignMode.
     */
    public static final int GRAPH_ALIGN_BOTTOM = 2;

    /**
     * Bounds in Celsius for the clamped labels. Raw readings are compared against them before any
     * unit conversion; in Fahrenheit the printed limits become -22.0, 302.0, 482.0 and 752.0.
     */
    public static final double MIN_TEMPERATURE = -30;
    public static final double MAX_BASIC_TEMPERATURE = 150;
    public static final double MAX_PRO_TEMPERATURE = 250;
    public static final double MAX_M1_TEMPERATURE = 400;

    // 화면에 크기를 구한다.
    private int width;
    /**
     * Set by onSizeChanged. clear and clearBitmap rebuild the bitmap from these only when both are
     * positive, so before the first layout they leave mBitmap untouched.
     */
    private int height;


    // declare for touch event
    public static final float TOUCH_TOLERANCE = 4; // 움직임 해상도
    /**
     * TOUCH_TOLERANCE is the minimum travel in pixels on either axis before the line preview shows
     * or the smooth-line path gets a new segment; a 3 px wobble adds nothing.
     */
    public static final float TOUCH_STROKE_WIDTH = 5; // Touch Panel의 그림 굵기
    public static final float LINE_STROKE_WIDTH = 4; // Line 의 굵기
    public static final float FONT_STROKE_WIDTH = 2; // Font의 굵기
    /**
     * A rectangle, oval or line whose width (or, for rectangles and ovals, height) is under 15 px
     * is dropped silently on release. A drag from x 100 to x 114 is rejected, and one to x 115 is
     * kept.
     */
    public static final int MINPIXELSIZE = 15; // 그림판에 그릴 수 있는 최소 도형 크기(픽셀)

    // declare for using bitmap
    protected Canvas mCanvas;
    /**
     * mCanvas wraps mBitmap, so anything drawn through mCanvas persists across frames until clear,
     * clearBitmap or onSizeChanged replaces both.
     */
    protected Bitmap mBitmap;

    // define the paint preference
    protected Paint mPaint; //touch Line Path 그리는 것
    /**
     * mPaintFinal is also borrowed by drawRectanglePoints for the max marker, which changes its
     * color temporarily and restores it.
     */
    protected Paint mPaintFinal; // Bitmap으로 그리는 것
    /**
     * This default is replaced in init by the draw_text_font_size dimension, and the value also
     * sets the line spacing of the three-row labels.
     */
    private int fontSizePixel = 48; //원에 글씨크기
    private int circelLineLength = 40; //원에 십자각
    /**
     * The crosshair arms run from circleBlankLength to circelLineLength away from the centre, so
     * with 10 and 40 each arm is 30 px long and a 20 by 20 px gap stays open around the point.
     */
    private int circleBlankLength = 10; //원에 십자각 안에 빈공간

    /**
     * Inflated once in init and reused by drawLine, which empties it and adds one chart at a time
     * before rendering it to a bitmap.
     */
    private FrameLayout layout_root; // draw graph line
    /**
     * mDrawPaint strokes the crosshair lines. The public draw methods recolor it before each
     * marker, so its color carries over to later calls.
     */
    protected Paint mDrawPaint;
    protected Paint mTextPaint;

    /**
     * Used only by the SMOOTHLINE handler.
     */
    protected Path mPath;
    /**
     * These are the anchor of the current gesture. Most handlers set them on DOWN and leave them,
     * but smooth-line mode moves them to the latest sample after each segment.
     */
    protected float mStartX;
    protected float mStartY;

    // move event position x,y
    protected float mx; // 마우스 위치(current)
    /**
     * mx/my are overwritten from every MotionEvent before dispatch, and are also set by
     * setMotionEvent and replaced by adjustSquare, so the preview and release logic read this
     * event's point or its square-adjusted version.
     */
    protected float my; // 마우스 위치(current)
    /**
     * Written only on DOWN in CIRCLE_TEXT mode, so the MOVE slop test measures distance from the
     * press point, not from the previous move.
     */
    private float mLastMotionX = 0; // 이전 마우스 위치
    private float mLastMotionY = 0;

    /**
     * mTouchSlop is a scaled pixel count from ViewConfiguration. Movement at or beyond it on
     * either axis cancels a pending long press.
     */
    private int mTouchSlop; // View가 스크롤될 수 있다고(피드백이 있다고) 판별하는 터치 간격 픽셀 수

    /**
     * onDraw renders a preview only while this is true. DOWN sets it and UP clears it, and the
     * triangle handler also sets it on the third press.
     */
    protected boolean isDrawing = false; // MotionEvent(Up, Down, Move)가 초기화가 되었는지를 판단
    protected boolean isDrawingEnded = false; //MotionEvent(Up)이 초기화가 되었는지를 판단
    /**
     * Set to true on release in alarm-rectangle mode, together with isDrawingEnded. Nothing in
     * this class resets either flag, so they stay true until a caller uses the setters.
     */
    protected boolean isAlarmFirst = true; // 알람 사각형을 새로 그렸을 때 true

    // kind of unit string
    private String unit_em = "";
    private String unit_dst = "";

    /**
     * countTouch is the triangle progress counter, advanced on both DOWN and UP. reset and the
     * completion of a triangle return it to 0.
     */
    int countTouch = 0;
    /**
     * basexTriangle/baseyTriangle hold the second triangle vertex, which is the release point of
     * the first drag.
     */
    float basexTriangle = 0;
    float baseyTriangle = 0;

    /**
     * Screen size used by convResolution and convResolutionInverse. It stays null until
     * setResolution runs, and those methods dereference it, so alarm-rectangle mode needs it set
     * first.
     */
    Point displayResolutionPt = null;

    /**
     * Shared singleton supplying the windowing width and height and the min-max cell width used to
     * snap alarm rectangles.
     */
    private CommonData commData = CommonData.getInstance();

    private Object mutex = new Object();

    public boolean isDrawing() {
        return isDrawing;
    }

    public void setDrawing(boolean isDrawing) {
        this.isDrawing = isDrawing;
    }

    public boolean isDrawingEnded() {
        return isDrawingEnded;
    }

    public void setDrawingEnded(boolean isDrawingEnded) {
        this.isDrawingEnded = isDrawingEnded;
    }

    /**
     * True after a new alarm rectangle is released. The setter lets outside code mark it as
     * handled.
     */
    public boolean isAlarmFirst() {
        return isAlarmFirst;
    }

    public void setAlarmFirst(boolean isAlarmFirst) {
        this.isAlarmFirst = isAlarmFirst;
    }

    /**
     * Each constructor calls init, so resources, paints and the chart container are ready however
     * the view is created. The bitmap is not created here because the size is unknown until
     * onSizeChanged.
     */
    public DrawingView(Context context) {
        super(context);

        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    //최초 한번만 실행, 해상도 변경 시 실행
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bitmap.createBitmap throws IllegalArgumentException for a zero dimension, and a view can
        // be sized 0 while hidden, so that case keeps the previous bitmap.
        if (w == 0 || h == 0) return;

        // A fresh transparent bitmap replaces the old one on each size change, so earlier drawings
        // are discarded and the public draw methods must be called again to restore overlays.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        mCanvas = new Canvas(mBitmap);

        // Remembered so clear and clearBitmap can rebuild a bitmap of the same size without
        // waiting for another layout pass.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Committed content is drawn first so the preview below lands on top of it.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);

        // SMOOTHLINE has no case because that handler paints straight into mCanvas during moves.
        // CIRCLE has a case, but onDrawCircle draws nothing.
        if (isDrawing) {
            switch (mCurrentShape) {
                case LINE:
                    onDrawLine(canvas);
                    break;
                case RECTANGLE_ALARM:
                    onDrawRectangleAlarm(canvas);
                    break;
                case RECTANGLE:
                    onDrawRectangle(canvas);
                    break;
                case SQUARE:
                    onDrawSquare(canvas);
                    break;
                case CIRCLE:
                    onDrawCircle(canvas);
                    break;
                case TRIANGLE:
                    onDrawTriangle(canvas);
                    break;
            }
        }
    }

    /**
     * Reads pixel sizes and strings from resources, then builds four paints: a blue stroke for
     * previews, an orange stroke for committed shapes, and white text and line paints that the
     * draw methods recolor. Finally it inflates the chart container that drawLine reuses. It must
     * run before any touch or draw call, which the constructors guarantee.
     */
    protected void init() {
        // This dimension overrides the default arm length of 40, so the crosshair size follows the
        // resource for the current screen density.
        circelLineLength = getContext().getResources().getDimensionPixelSize(R.dimen.temp_circle_line_length);

        // load the resource
        unit_em = getContext().getResources().getString(R.string.unit_em);
        unit_dst = getContext().getResources().getString(R.string.unit_dst);

        // Touch Slop값을 구함
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // 필요한 글꼴의 픽셀 값
        fontSizePixel = getContext().getResources().getDimensionPixelSize(R.dimen.draw_text_font_size);

        // define the path to draw touch objects
        mPath = new Path();

        // 기본적으로 생성된 Paint객체에 부드럽게 그리기 적용
        mPaint = new Paint(Paint.DITHER_FLAG);
        // mPaint: round joins and caps keep the quadTo segments of smooth lines joined without
        // notches.
        mPaint.setAntiAlias(true); // 부드럽게 (안티엘리어싱)
        mPaint.setDither(true); // 디더링 적용
        mPaint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
        mPaint.setStyle(Paint.Style.STROKE); // 선의 미리보기
        mPaint.setStrokeJoin(Paint.Join.ROUND); // 선 연결부를 둥글게
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 선 끝을 둥글게
        mPaint.setStrokeWidth(TOUCH_STROKE_WIDTH);

        // mTextPaint: text is filled and outlined with a 2 px stroke, which makes digits heavier
        // than fill alone.
        mTextPaint = new Paint(Paint.DITHER_FLAG);
        mTextPaint.setAntiAlias(true); // 부드럽게
        mTextPaint.setDither(true); // 디더링 적용
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.white));
        mTextPaint.setStyle(Paint.Style.STROKE); // Stroke line & 안을 채움
        // This second setStyle replaces the STROKE set just above, so the text paint ends up in
        // FILL_AND_STROKE.
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setStrokeWidth(FONT_STROKE_WIDTH); // Stroke의 굵기
        mTextPaint.setTextSize(fontSizePixel); // 쓰기 위한 폰트 크기 설정


        // define the preference to draw at the bitmap
        mDrawPaint = new Paint(Paint.DITHER_FLAG);
        // mDrawPaint also ends in FILL_AND_STROKE, which has no visible effect on straight lines
        // but thickens any text drawn with it.
        mDrawPaint.setAntiAlias(true); // 부드럽게
        mDrawPaint.setDither(true); // 디더링 적용
        mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.white));
        mDrawPaint.setStyle(Paint.Style.STROKE); // Stroke line & 안을 채움
        mDrawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDrawPaint.setStrokeWidth(LINE_STROKE_WIDTH); // Stroke의 굵기
        mDrawPaint.setTextSize(fontSizePixel); // 쓰기 위한 폰트 크기 설정

        // define the paint to draw the final figures
        mPaintFinal = new Paint(Paint.DITHER_FLAG);
        // mPaintFinal is an orange 5 px stroke used for shapes written to the bitmap and for
        // bitmap-backed rectangle, line and oval outlines.
        mPaintFinal.setAntiAlias(true);
        mPaintFinal.setDither(true);
        mPaintFinal.setColor(getContext().getResources().getColor(android.R.color.holo_orange_dark));
        mPaintFinal.setStyle(Paint.Style.STROKE);
        mPaintFinal.setStrokeJoin(Paint.Join.ROUND);
        mPaintFinal.setStrokeCap(Paint.Cap.ROUND);
        mPaintFinal.setStrokeWidth(TOUCH_STROKE_WIDTH);

        // initialize the line graph
        layout_root = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.graph_view, null);
    }

    /**
     * Starts a fresh path and restarts the triangle sequence. The bitmap and the stored figure
     * lists are left unchanged.
     */
    public void reset() {
        mPath = new Path();
        countTouch = 0;
    }

    /**
     * Wipes the bitmap and drops the stored rectangle, line and oval data. The fields are set to
     * null rather than emptied, so lists previously returned by the getters keep their contents.
     */
    public void clear() {
        if(width > 0 && height > 0) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            mCanvas = new Canvas(mBitmap);

            // Called only when a new bitmap was built. The view size is not changed by this
            // method.
            requestLayout();
        }

        // After this, the next setRectanglePoint, setLinePoint or setOvalPoint creates a new list
        // before storing anything.
        rectangleVo = null;
        lineVoList = null;
        ovalVo = null;
        ovalVoList = null;
    }

    /**
     * Wipes the drawing but keeps every stored figure list. The public draw methods call it first,
     * so each refresh shows only the values passed in, instead of stacking new labels on old ones.
     */
    public void clearBitmap() {
        if(width > 0 && height > 0) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            mCanvas = new Canvas(mBitmap);

            requestLayout();
        }
    }

    /**
     * Every event is consumed by returning true. That keeps MOVE and UP arriving after a DOWN,
     * even in modes whose handler ignores them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before either switch so the handlers and the next onDraw read this event's point.
        mx = event.getX();
        my = event.getY();

        // CIRCLE_TEXT builds a long press by hand: DOWN posts a delayed check, and UP, CANCEL or a
        // move past the slop cancels it unless it has already fired. When it fires,
        // performLongClick drops a marker.
        if (mCurrentShape == CIRCLE_TEXT) {
            final float x = event.getX();
            final float y = event.getY();
            // These deltas are measured from the DOWN point. With a slop of 24 px, a drift of 30
            // px on x cancels the check, and 20 px on both axes does not.
            final int deltaX = Math.abs((int) (mLastMotionX - x));
            final int deltaY = Math.abs((int) (mLastMotionY - y));

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    // A press that stays within the slop for the long-press timeout reaches
                    // performLongClick on the handler thread.
                    postCheckForLongClick(event);
                    break;

                case MotionEvent.ACTION_UP:
                    // Once the long press has fired, mHasPerformedLongPress is true and there is
                    // nothing left to cancel.
                    if (!mHasPerformedLongPress)
                        removeLongPressCallback();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Either axis reaching the slop is enough; the other axis may be zero.
                    if (deltaX >= mTouchSlop || deltaY >= mTouchSlop) {
                        if (!mHasPerformedLongPress) {
                            removeLongPressCallback();
                        }
                    }
                    break;

                // A cancelled gesture, such as one taken over by a parent, must not leave a long
                // press pending.
                case MotionEvent.ACTION_CANCEL:
                    if (!mHasPerformedLongPress)
                        removeLongPressCallback();
                    break;

                default:
                    break;
            }
        }

        // This second switch runs for all modes. CIRCLE_TEXT reaches the default case, so a long
        // press there adds no drag shape.
        switch (mCurrentShape) {
            case LINE:
                onTouchEventLine(event);
                break;
            case SMOOTHLINE:
                onTouchEventSmoothLine(event);
                break;
            case SQUARE:
                onTouchEventSquare(event);
                break;
            case RECTANGLE_ALARM:
                onTouchEventRectangleAlarm(event);
                break;
            case RECTANGLE:
                onTouchEventRectangle(event);
                break;
            case CIRCLE:
                onTouchEventCircle(event);
                break;
            case TRIANGLE:
                onTouchEventTriangle(event);
                break;
            default:
                break;
        }

        // Returning false would stop the following MOVE and UP events from reaching this view.
        return true;
    }

    /**
     * The line preview is horizontal: it follows the finger's x but stays at the start y, matching
     * setLinePoint, which stores only the start y. It stays hidden until the finger has moved
     * TOUCH_TOLERANCE on either axis.
     */
    private void onDrawLine(Canvas canvas) {
        float dx = Math.abs(mx - mStartX);
        float dy = Math.abs(my - mStartY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
            canvas.drawLine(mStartX, mStartY, mx, mStartY, mPaint);
    }

    /**
     * Lines are recorded, not painted, on release. The chart and baseline appear only when
     * drawLine is called with the stored list.
     */
    private void onTouchEventLine(MotionEvent event) {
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

                // Casting to int truncates the coordinates. setLinePoint orders the two x values
                // and enforces the minimum width.
                setLinePoint((int) mStartX, (int) mx, (int) mStartY);
                break;
        }
    }

    /**
     * A freehand stroke smoothed with quadratic curves. Each new sample becomes the control point
     * for the next segment, which ends at the midpoint between the previous and the current
     * sample.
     */
    private void onTouchEventSmoothLine(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrawing = true;

                mStartX = mx;
                mStartY = my;

                // Clearing here keeps the previous stroke's points out of the new one; the
                // previous stroke is already on the bitmap.
                mPath.reset();
                mPath.moveTo(mx, my);

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(mx - mStartX);
                float dy = Math.abs(my - mStartY);

                // Example: anchor (0,0) and finger (10,0). The segment curves to (5,0) using (0,0)
                // as control, and the anchor moves to (10,0). A 3 px move adds nothing and leaves
                // the anchor in place.
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    mPath.quadTo(mStartX, mStartY, (mx + mStartX) / 2,
                            (my + mStartY) / 2);
                    mStartX = mx;
                    mStartY = my;
                }

                // The whole path is redrawn onto the bitmap in preview blue on each move, so the
                // stroke persists even if the gesture is interrupted.
                mCanvas.drawPath(mPath, mPaint);

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                isDrawing = false;

                // The last segment ends at a midpoint, so lineTo reaches the final sample. The
                // path is then drawn in orange over the blue copy already on the bitmap.
                mPath.lineTo(mStartX, mStartY);
                mCanvas.drawPath(mPath, mPaintFinal);

                // The path is emptied so the next DOWN starts clean, and the committed stroke
                // lives only in the bitmap.
                mPath.reset();

                invalidate();
                break;
        }
    }

    /**
     * Below 3, the first edge follows the finger from the first vertex. At 3, during the second
     * press, two preview lines join the finger to both earlier vertices.
     */
    private void onDrawTriangle(Canvas canvas) {
        if (countTouch < 3) {
            canvas.drawLine(mStartX, mStartY, mx, my, mPaint);
        } else if (countTouch == 3) {
            canvas.drawLine(mx, my, mStartX, mStartY, mPaint);
            canvas.drawLine(mx, my, basexTriangle, baseyTriangle, mPaint);
        }
    }

    /**
     * countTouch goes up on both DOWN and UP. Press 1 sets the first vertex (1); release 1 commits
     * the first edge and keeps its end as the second vertex (2); press 2 starts the closing
     * preview (3); release 2 draws the last two edges to its point and resets to 0. A triangle
     * therefore needs two press-and-drag gestures.
     */
    private void onTouchEventTriangle(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                countTouch++;

                if (countTouch == 1) {
                    isDrawing = true;

                    mStartX = mx;
                    mStartY = my;
                } else if (countTouch == 3) {
                    // On the second press the anchor is kept, so the first vertex is not moved.
                    isDrawing = true;
                }

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The counter must advance here as well, or the second release would fall back
                // into the first-edge branch.
                countTouch++;
                isDrawing = false;

                // After the first release countTouch is 2, so the release point becomes the second
                // vertex and the first edge is painted in orange.
                if (countTouch < 3) {
                    basexTriangle = mx;
                    baseyTriangle = my;

                    mCanvas.drawLine(mStartX, mStartY, mx, my, mPaintFinal);
                } else if (countTouch >= 3) {
                    // After the second release countTouch is 4, and the release point becomes the
                    // third vertex joined to both earlier ones.
                    mCanvas.drawLine(mx, my, mStartX, mStartY, mPaintFinal);
                    mCanvas.drawLine(mx, my, basexTriangle, baseyTriangle, mPaintFinal);

                    // The next DOWN starts a new triangle. reset() does the same from outside.
                    countTouch = 0;
                }

                invalidate();
                break;
        }
    }


    /**
     * Paints a crosshair with a gap at (_x, _y) and a label to its right directly onto the bitmap,
     * then requests a redraw. Colors come from mDrawPaint and mTextPaint as the caller left them.
     * Example with arm 40 and gap 10 at (100, 200): the left arm spans x 60 to 90 and the top arm
     * y 160 to 190.
     */
    public void addCircleText(String temperature, float _x, float _y) {
        // Text Width, Height를 구함
        float textWidth = UIUtility.getTextWidth(temperature, fontSizePixel);
        float textHeight = UIUtility.getTextHeight(temperature, fontSizePixel);

        //원에 십자가 그리기
        mCanvas.drawLine(_x - circelLineLength, _y, _x - circleBlankLength, _y, mDrawPaint);
        mCanvas.drawLine(_x, _y - circelLineLength, _x, _y - circleBlankLength, mDrawPaint);
        mCanvas.drawLine(_x + circleBlankLength, _y, _x + circelLineLength, _y, mDrawPaint);
        mCanvas.drawLine(_x, _y + circleBlankLength, _x, _y + circelLineLength, mDrawPaint);

        //draw temerature
        //원이 그려진 top절대값에  text height /2더하고 , 
        float new_y = _y + textHeight / 2 - circelLineLength / 2;
        // new_y is the text baseline. With a text height of 30 and an arm of 40 it is 200 + 15 -
        // 20 = 195 for a centre at y 200. circelLineLength / 2 is integer division, so an arm of
        // 41 also subtracts 20. drawText then shifts the text 20 px right.
        drawText(temperature, mCanvas, mTextPaint, _x, new_y);

        invalidate();
    }

    private void onDrawCircle(Canvas canvas) {

    }

    /**
     * Oval gestures only record the bounding box on release. Nothing is painted to the bitmap, so
     * the oval appears when drawOvalPoints is called with getOvalPoints.
     */
    private void onTouchEventCircle(MotionEvent event) {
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

                // The corners are normalized so any drag direction gives the same box. A drag from
                // (200,50) to (120,90) stores left 120, top 50, right 200, bottom 90.
                float right = mStartX > mx ? mStartX : mx;
                float left = mStartX > mx ? mx : mStartX;
                float bottom = mStartY > my ? mStartY : my;
                float top = mStartY > my ? my : mStartY;

                setOvalPoint(new PointF(left, top), new PointF(right, bottom));

                break;
        }
    }

    /**
     * Euclidean distance between two points. For (3,4) and (0,0) it returns 5.
     */
    protected float calculateRadius(float x, float y, float centerx, float centery) {
        return (float) Math.sqrt(Math.pow(x - centerx, 2) + Math.pow(y - centery, 2));
    }

    /**
     * Preview path for RECTANGLE and, via onDrawSquare, SQUARE: drawRectangle with isFinal false
     * strokes the normalized box in preview blue.
     */
    private void onDrawRectangle(Canvas canvas) {
        drawRectangle(canvas, mPaint, false);
    }

    /**
     * Preview for alarm mode, snapped to the camera grid so the box shown while dragging matches
     * the one that will be stored.
     */
    private void onDrawRectangleAlarm(Canvas canvas) {
        drawRectangleAlarm(canvas, mPaint, false);
    }

    /**
     * Rectangles are stored on release without being painted; the invalidate after UP removes the
     * preview, and the outline reappears when a draw method is called with the stored list.
     */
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

                // With isFinal true the canvas and paint arguments are not used, and the box goes
                // through setRectanglePoint with its size check and three-figure cap.
                drawRectangle(mCanvas, mPaintFinal, true);

                invalidate();

                break;
        }
    }

    /**
     * Works like the plain rectangle, except the coordinates are snapped to the camera grid and
     * the two alarm flags are raised on release.
     */
    private void onTouchEventRectangleAlarm(MotionEvent event) {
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
                // isDrawingEnded and isAlarmFirst are set before the rectangle is stored, even if
                // setRectanglePoint later rejects it as too small.
                isDrawingEnded = true;
                isAlarmFirst = true;

                drawRectangleAlarm(mCanvas, mPaintFinal, true);

                invalidate();

                break;
        }
    }

    /**
     * Records a rectangle from explicit corners, as if a drag had ended at (_mx, _my). The corners
     * may come in any order, because drawRectangle normalizes them. The anchor and current point
     * fields are overwritten, which a gesture in progress will see.
     */
    public void setMotionEvent(float _sx, float _sy, float _mx, float _my) {
        mStartX = _sx;
        mStartY = _sy;

        mx = _mx;
        my = _my;

        // This stores the rectangle without painting or invalidating. The stored list grows, and
        // the oldest entry is dropped past three.
        drawRectangle(mCanvas, mPaintFinal, true);
    }

    /**
     * Normalizes the drag into left, top, right and bottom. With isFinal the box is stored,
     * otherwise it is stroked on the given canvas; the two uses never happen in the same call.
     */
    private void drawRectangle(Canvas canvas, Paint paint, boolean isFinal) {
        float right = mStartX > mx ? mStartX : mx;
        float left = mStartX > mx ? mx : mStartX;
        float bottom = mStartY > my ? mStartY : my;
        float top = mStartY > my ? my : mStartY;

        if (isFinal) {
            setRectanglePoint(new PointF(left, top), new PointF(right, bottom));
        } else {
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Normalizes the drag, maps both corners into camera coordinates, snaps them to whole cells,
     * and maps them back. The mapping reverses both axes, so order is kept: a left edge below a
     * right edge on screen stays below it after the round trip.
     */
    private void drawRectangleAlarm(Canvas canvas, Paint paint, boolean isFinal) {
        float right = mStartX > mx ? mStartX : mx;
        float left = mStartX > mx ? mx : mStartX;
        float bottom = mStartY > my ? mStartY : my;
        float top = mStartY > my ? my : mStartY;

        // convResolution mirrors both axes. Example: windowing width 80, display width 800,
        // getMinMaxPixelWidth 4, left edge 210. 80 - 80*210/800 = 80 - 21 = 59, which snaps to 56.
        // convResolutionInverse then gives (80-56)*800/80 = 240. Because of the mirror, snapping down in
        // camera space moves a screen edge toward larger x or y, here by 30 px, up to one cell.
        Point n_sp = convResolution((int) left, (int) top);
        Point n_ep = convResolution((int) right, (int) bottom);
        // The integer division drops the fraction, so each camera coordinate becomes a multiple of
        // getMinMaxPixelWidth. For coordinates inside the display these values are non-negative,
        // so truncation is rounding down. Example: 59 with cell 4 becomes 14*4 = 56.
        n_sp.x = (n_sp.x / commData.getMinMaxPixelWidth()) * commData.getMinMaxPixelWidth();
        n_sp.y = (n_sp.y / commData.getMinMaxPixelWidth()) * commData.getMinMaxPixelWidth();
        n_ep.x = (n_ep.x / commData.getMinMaxPixelWidth()) * commData.getMinMaxPixelWidth();
        n_ep.y = (n_ep.y / commData.getMinMaxPixelWidth()) * commData.getMinMaxPixelWidth();

        // Both snapped corners go back to screen space with the same truncating integer
        // arithmetic, so the results are whole pixels.
        Point d_sp = convResolutionInverse(n_sp.x, n_sp.y);
        Point d_ep = convResolutionInverse(n_ep.x, n_ep.y);

        // The stored rectangle uses the snapped corners, not the raw touch points, and still has
        // to pass the 15 px minimum.
        if (isFinal) {
            setRectanglePoint(new PointF(d_sp), new PointF(d_ep));
        } else {
            canvas.drawRect(d_sp.x, d_sp.y, d_ep.x, d_ep.y, paint);
        }
    }

    /**
     * The point is kept by reference, and later reads use its current x and y.
     */
    public void setResolution(Point _resolution) {
        displayResolutionPt = _resolution;
    }

    /**
     * Maps a screen pixel to a camera pixel and mirrors it. With a windowing width of 80 and a
     * display width of 800, x 0 maps to 80 and x 800 maps to 0. The multiply happens before the
     * integer divide, so 210 gives 80 - 16800/800 = 59.
     */
    private Point convResolution(int _dispResolutionX, int _dispResolutionY) {
        return new Point(commData.getWindowingWidth() - (commData.getWindowingWidth() * _dispResolutionX / displayResolutionPt.x), commData.getWindowingHeight() - (commData.getWindowingHeight() * _dispResolutionY / displayResolutionPt.y));
    }

    /**
     * Reverses convResolution. With a windowing height of 60 and a display height of 480, camera y
     * 30 gives (60 - 30) * 480 / 60 = 240. Truncation means a screen value that is not a cell
     * boundary does not round-trip exactly.
     */
    private Point convResolutionInverse(int _cameraResolutionX, int _cameraResolutionY) {
        int x = (commData.getWindowingWidth() - _cameraResolutionX) * displayResolutionPt.x / commData.getWindowingWidth();
        int y = (commData.getWindowingHeight() - _cameraResolutionY) * displayResolutionPt.y / commData.getWindowingHeight();
        return new Point(x, y);
    }

    /**
     * Horizontal gap in pixels between an anchor point and the start of its label.
     */
    private final int text_padding_left = 20;

    /**
     * The y argument is the text baseline, as with Canvas.drawText, so callers add font-size
     * offsets to stack lines downward.
     */
    private void drawText(String temperature, Canvas canvas, Paint mPaint, float _x, float _y) {
        canvas.drawText(temperature, _x + text_padding_left, _y, mPaint);
    }

    /**
     * The square preview reuses the rectangle preview, because adjustSquare has already moved
     * mx/my to a square corner.
     */
    private void onDrawSquare(Canvas canvas) {
        onDrawRectangle(canvas);
    }

    /**
     * Same flow as the rectangle, but the far corner is forced to make a square both while
     * dragging and on release.
     */
    private void onTouchEventSquare(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrawing = true;

                mStartX = mx;
                mStartY = my;

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // onTouchEvent has just overwritten mx/my with the raw finger point, so the square
                // must be recomputed for the preview on each move.
                adjustSquare(mx, my);

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                isDrawing = false;

                // The same recomputation on release, so the stored rectangle is the square that
                // was shown and not the raw finger position.
                adjustSquare(mx, my);

                drawRectangle(mCanvas, mPaintFinal, true);

                invalidate();
                break;
        }
    }

    /**
     * Uses the larger axis distance as the side and keeps the finger's direction on each axis.
     * Start (100,100) with the finger at (130,160) gives a side of 60 and a corner at (160,160);
     * with the finger at (70,160) the corner is (40,160).
     */
    protected void adjustSquare(float x, float y) {
        // Taking the larger distance makes the square grow to reach the finger on the axis it
        // moved furthest.
        float dif = Math.max(Math.abs(mStartX - x), Math.abs(mStartY - y));

        mx = ((mStartX - x) < 0) ? (mStartX + dif) : (mStartX - dif);
        my = ((mStartY - y) < 0) ? (mStartY + dif) : (mStartY - dif);
    }


    // 이 부분부터가 롱클릭 부분이다.
    private Handler mHandler = new Handler();

    /**
     * mHandler is created with the no-argument Handler, which binds to the Looper of the thread
     * that constructed the view, so run executes on that thread. A successful performLongClick
     * sets mHasPerformedLongPress, and from then on UP, CANCEL and MOVE skip cancelling.
     */
    class CheckForLongPress implements Runnable {
        private MotionEvent event;

        CheckForLongPress(MotionEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            if (performLongClick(event)) {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * One Runnable instance is kept so removeLongPressCallback can cancel whichever check is
     * pending.
     */
    private CheckForLongPress mPendingCheckForLongPress; // 롱프레스의 Runnable 객체를 재활용하기 위한 변수
    /**
     * Read by the touch handler to decide whether a pending check still needs cancelling.
     */
    private boolean mHasPerformedLongPress; // 롱프레스가 발생한 적이 있는지를 검사하기 위한 변수

    /**
     * The Runnable is created once, on the first long-press check, and reused after that with
     * each press's event.
     * removeCallbacks can only cancel it because the same instance is posted every time.
     * mHasPerformedLongPress is cleared on each DOWN, so UP, CANCEL and MOVE can cancel the new
     * check.
     */
    private void postCheckForLongClick(MotionEvent event) {
        mHasPerformedLongPress = false; // !멤버변수이다!.
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress(event);
        }
        mPendingCheckForLongPress.event = MotionEvent.obtain(event); // this press's position
        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout()); // 롱프레스 딜레이 간격만큼 Runnable 실행시킨다.
    }

    /**
     * Does nothing before the first long-press check has been created.
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }
    // 여기까가 끝이 난다.

    public boolean performLongClick(MotionEvent event) {
        // Draws a crosshair at the press point with an empty label, so the marker is visible at
        // once before any temperature is known.
        addCircleText("", event.getX(), event.getY());
        // The coordinates are truncated to whole pixels for storage. The newest point goes to the
        // front of the list.
        addCirclePoint(new Point((int) event.getX(), (int) event.getY()));
        // Lets outside code see that a new point was placed; it is reset only through
        // setPointClicked.
        setPointClicked(true);

        return true;
    }

    /**
     * Newest point first, at most MAX_POINT_NUM entries. The list stays null until the first long
     * press.
     */
    private List<CirclePointVo> circlePoints;
    private boolean isPointClicked = false;

    public boolean getPointClicked() {
        return isPointClicked;
    }

    public void setPointClicked(boolean isPointClicked) {
        this.isPointClicked = isPointClicked;
    }

    public List<CirclePointVo> getCirclePoints() {
        // Returns a new ArrayList holding the same CirclePointVo references, so the caller can
        // iterate while long presses add points, but edits to the objects are shared. It returns
        // null if no point has been added yet.
        return circlePoints == null ? null : new ArrayList<CirclePointVo>(circlePoints);
    }

    /**
     * Keeps the five newest points. With entries p5 to p1 (p1 the oldest), adding p6 removes p1
     * and gives p6, p5, p4, p3, p2.
     */
    private void addCirclePoint(Point pt) {
        if (circlePoints == null) {
            circlePoints = new ArrayList<CirclePointVo>();
        }

        if (circlePoints.size() == MAX_POINT_NUM) {
            // Index MAX_POINT_NUM - 1 is the last slot, which holds the oldest point because new
            // points are inserted at 0.
            circlePoints.remove(MAX_POINT_NUM - 1);
        }

        circlePoints.add(0, new CirclePointVo(pt));
    }

    ////////////Rectangle Point
    private List<RectangleVo> rectangleVo;
    /**
     * Cap for long-press points.
     */
    private final int MAX_POINT_NUM = 5;
    /**
     * Cap shared by rectangles, lines and ovals. When a list is full, the oldest entry at index 0
     * is removed before the new one is appended.
     */
    private final int MAX_FIGURE_NUM = 3;
    /**
     * Only read and written through its getter and setter in this class.
     */
    private boolean isRectangleChecked = false;

    public boolean getRectangleChecked() {
        return isRectangleChecked;
    }

    public void setRectangleChecked(boolean isRectangleChecked) {
        this.isRectangleChecked = isRectangleChecked;
    }

    /**
     * Validates and stores a rectangle. The list is created before the size check, so a rejected
     * first rectangle still leaves an empty non-null list. Corners (10,10) and (20,100) are
     * rejected because the width is 10. With a, b and c stored, adding d leaves b, c, d.
     */
    public void setRectanglePoint(PointF sp, PointF ep) {
        if (rectangleVo == null) {
            rectangleVo = new ArrayList<RectangleVo>();
        }

        // Either side under 15 px rejects the box, so a long thin drag stores nothing.
        if (Math.abs(sp.x - ep.x) < MINPIXELSIZE || Math.abs(sp.y - ep.y) < MINPIXELSIZE)
            return;

        if (rectangleVo.size() == MAX_FIGURE_NUM) {
            rectangleVo.remove(0);
        }

        rectangleVo.add(new RectangleVo(sp, ep));
    }

    /**
     * Returns the live list, not a copy, so later stores, clear() and setCurrentMode(NONE) are
     * visible through this reference.
     */
    public List<RectangleVo> getRectanglePoint() {
        return rectangleVo;
    }

    ////////////////Line Point
    private int graphAlignMode = GRAPH_ALIGN_TOP;

    /**
     * Set to true after a line is stored; only the setter clears it.
     */
    private boolean isLineChecked = false;
    /**
     * Oldest first, capped at MAX_FIGURE_NUM, null until the first line is stored or after
     * clear().
     */
    private List<LineVo> lineVoList;
    private LineVo lineVo;
    /**
     * Each stored line gets this height, which drawLine uses for the chart bitmap placed above the
     * line.
     */
    private final int MAX_LINE_HEIGHT = 300;

    public boolean isLineChecked() {
        return isLineChecked;
    }

    public void setLineChecked(boolean isLineChecked) {
        this.isLineChecked = isLineChecked;
    }

    /**
     * Stores a horizontal segment at startY. The local width hides the field, measures only the
     * horizontal span, and must reach 15 px.
     */
    private void setLinePoint(int startX, int endX, int startY) {
        if (lineVoList == null) {
            lineVoList = new ArrayList<LineVo>();
        }

        int width = Math.abs(startX - endX);

        // A tap or a mostly vertical drag has too little horizontal span, so it stores nothing and
        // does not set isLineChecked.
        if (width < MINPIXELSIZE)
            return;

        if (lineVoList.size() == MAX_FIGURE_NUM) {
            lineVoList.remove(0);
        }

        // Orders the ends so the stored start is the left end: startX 300 and endX 120 become a
        // LineVo from 120 to 300.
        if (startX < endX) {
            lineVoList.add(new LineVo(startX, endX, startY, MAX_LINE_HEIGHT));
        } else {
            lineVoList.add(new LineVo(endX, startX, startY, MAX_LINE_HEIGHT));
        }

        // Runs only when a line was actually stored, because the early return above skips it.
        setLineChecked(true);
    }

    public LineVo getLinePoint() {
        return lineVo;
    }

    /**
     * Returns the live list; drawLine expects a non-null list of this kind.
     */
    public List<LineVo> getLineListPoint() {
        return lineVoList;
    }

    /////////////////////////// MinMax Point

    public synchronized void drawCirclePoints(List<CirclePointVo> circlePoints, boolean _isCelsius, int _recogNumber, int device_mode) {
        // A null list returns before the bitmap is cleared, so the current overlay stays.
        // Otherwise the bitmap is wiped and each point gets a green crosshair and a clamped label,
        // with addCircleText invalidating after each one.
        if (circlePoints == null) return;

        clearBitmap();

        // The input list is iterated directly, so it must not change during the call;
        // getCirclePoints returns a copy that is suitable here.
        for (CirclePointVo cpvo : circlePoints) {
            // This is the point's single reading; the name max is only local.
            double max = cpvo.getTemperature();

            String maxTemp;
            // The label rule used across this class: a value below -30, infinite (either sign) or
            // NaN prints as "< -30.0" with the unit; a value inside the range prints with one
            // decimal; a value above the cap prints as "> cap". device_mode 1 uses a 400 cap.
            // Otherwise _recogNumber 2 uses 150 and any other value uses 250.
            if (device_mode == 1) {
                // For Fahrenheit the tests still use the Celsius reading; only the printed number
                // is converted. A reading of 100 prints as 212.0 with the unit string.
                if (!_isCelsius) {
                    // String.format without a Locale uses the default locale, so the decimal
                    // separator can be a comma on some devices.
                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                } else {
                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                }
            } else {
                // When device_mode is not 1, _recogNumber picks between the 150 and 250 caps. A
                // reading of 180 prints as "> 150.0" with the unit when _recogNumber is 2 and as
                // 180.0 otherwise.
                if (_recogNumber == 2) {
                    if (!_isCelsius) {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                } else {
                    // The 250 cap in Fahrenheit prints as "> 482.0" with the unit for readings
                    // above 250.
                    if (!_isCelsius) {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                }
            }

            // Both paints are recolored on each iteration and keep this green afterwards; later
            // calls that do not set colors will use it.
            mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
            mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
            // getPoint supplies screen coordinates, and addCircleText draws the crosshair and
            // label there.
            addCircleText(maxTemp, cpvo.getPoint().x, cpvo.getPoint().y);
        }
    }

    /**
     * Draws one rectangle and its max, average and min labels beside its right edge. A null object
     * returns before clearing; a null corner returns after clearing, which leaves the overlay
     * empty. This overload has no device_mode, so the caps are 150 or 250.
     */
    public synchronized void drawRectanglePoints(RectangleVo rectanglevo, boolean _isCelsius, int _recogNumber) {
        if (rectanglevo == null) return;

        PointF sp = rectanglevo.getStartPoint();
        PointF ep = rectanglevo.getEndPoint();

        // Clearing happens after the null checks on the object but before the corner check.
        clearBitmap();

        if (sp == null || ep == null) return;

        mCanvas.drawRect(sp.x, sp.y, ep.x, ep.y, mPaintFinal);

        // rect 우측라인에 온도 표시
        float _x = ep.x;
        // The labels are centred on the rectangle's middle. With top 100, bottom 300 and a 48 px
        // font, _y = 100 + 100 - 72 = 128, so the three baselines fall at 128, 176 and 224.
        float _y = sp.y + (ep.y - sp.y) / 2 - (float) (fontSizePixel * 1.5);

        double max = rectanglevo.getMax();
        double min = rectanglevo.getMin();
        double avg = rectanglevo.getAvg();

        String maxTemp;
        String minTemp;
        String avgTemp;

        // _recogNumber 2 selects the 150 cap; every other value selects 250.
        if (_recogNumber == 2) { // 150도
            if (_isCelsius) { // 섭씨일때
                // max, avg and min are each classified separately, so one reading can be clamped
                // while the others print as they are.
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                else if (max > MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                // Example with the 150 cap: avg 151 prints as "> 150.0" with the unit, and avg -31
                // prints as "< -30.0" with the unit.
                if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                    avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                    avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                else if (avg > MAX_BASIC_TEMPERATURE)
                    avgTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                    minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                    minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                else if (min > MAX_BASIC_TEMPERATURE)
                    minTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
            } else { // 화씨일때
                // Fahrenheit branch: avg 20 prints as 68.0 with the unit, and values below -30
                // print as "< -22.0" with the unit.
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                else if (max > MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                    avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                    avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                else if (avg > MAX_BASIC_TEMPERATURE)
                    avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                    minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                    minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                else if (min > MAX_BASIC_TEMPERATURE)
                    minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
            }
        } else { // 250도
            // Same rule with the 250 cap: 260 prints as "> 250.0" with the unit in Celsius and as
            // "> 482.0" in Fahrenheit.
            if (_isCelsius) { // 섭씨일때
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                else if (max > MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                    avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                    avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                else if (avg > MAX_PRO_TEMPERATURE)
                    avgTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                    minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                    minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                else if (min > MAX_PRO_TEMPERATURE)
                    minTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
            } else { // 화씨일때
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                else if (max > MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                    avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                    avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                else if (avg > MAX_PRO_TEMPERATURE)
                    avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                    minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                    minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                else if (min > MAX_PRO_TEMPERATURE)
                    minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
            }
        }

        // Only the text paint is recolored here, because this method draws no crosshair.
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
        // Rows go from top to bottom as max, average and min, one font size apart, starting 20 px
        // right of the right edge.
        drawText(maxTemp, mCanvas, mTextPaint, _x, _y);
        drawText(avgTemp, mCanvas, mTextPaint, _x, _y + fontSizePixel * 1);
        drawText(minTemp, mCanvas, mTextPaint, _x, _y + fontSizePixel * 2);
    }

    /**
     * Redraws the whole rectangle list with outlines, max markers and labels. A null entry or a
     * null corner returns at once, leaving later entries undrawn. Unlike the single overload,
     * device_mode 1 selects the 400 cap here.
     */
    public synchronized void drawRectanglePoints(List<RectangleVo> rectanglevo, boolean _isCelsius, int _recogNumber, int device_mode) {
        // Cleared before the loop, so the rectangles drawn below are the only content left.
        clearBitmap();

        PointF sp;
        PointF ep;

        // Iterating the list returned by getRectanglePoint while the touch handlers add to it
        // would throw ConcurrentModificationException, so calls should not overlap with gestures.
        for (RectangleVo rvo : rectanglevo) {
            if (rvo == null) return;

            sp = rvo.getStartPoint();
            ep = rvo.getEndPoint();

            if (sp == null || ep == null) return;

            mCanvas.drawRect(sp.x, sp.y, ep.x, ep.y, mPaintFinal);

            // rect 우측라인에 온도 표시
            float _x = ep.x;
            // Same label placement as the single overload: for a box from y 40 to 240 with a 48 px
            // font, _y = 40 + 100 - 72 = 68.
            float _y = sp.y + (ep.y - sp.y) / 2 - (float) (fontSizePixel * 1.5);

            // max marker
            int mpaintFinalColor = mPaintFinal.getColor();
            // The white cross has 10 px arms: at max point (50,60) it spans x 40 to 60 on y 60 and
            // y 50 to 70 on x 50.
            mPaintFinal.setColor(Color.WHITE);
            mCanvas.drawLine(rvo.getMaxPoint().x - 10, rvo.getMaxPoint().y, rvo.getMaxPoint().x + 10, rvo.getMaxPoint().y, mPaintFinal);
            mCanvas.drawLine(rvo.getMaxPoint().x, rvo.getMaxPoint().y - 10, rvo.getMaxPoint().x, rvo.getMaxPoint().y + 10, mPaintFinal);

            // A black copy of the cross, shifted 3 px right and down, is drawn after the white
            // one, so it partly overlaps it and the marker reads on both light and dark images.
            mPaintFinal.setColor(Color.BLACK);
            mCanvas.drawLine(rvo.getMaxPoint().x - 10 + 3, rvo.getMaxPoint().y + 3, rvo.getMaxPoint().x + 10 + 3, rvo.getMaxPoint().y + 3, mPaintFinal);
            mCanvas.drawLine(rvo.getMaxPoint().x + 3, rvo.getMaxPoint().y - 10 + 3, rvo.getMaxPoint().x + 3, rvo.getMaxPoint().y + 10 + 3, mPaintFinal);

            // Restores the saved color so the next rectangle outline in this loop is drawn in the
            // original color.
            mPaintFinal.setColor(mpaintFinalColor);

            double max = rvo.getMax();
            double min = rvo.getMin();
            double avg = rvo.getAvg();

            String maxTemp;
            String minTemp;
            String avgTemp;

            // device_mode 1 applies the 400 cap to all three readings: max 420 prints as "> 400.0"
            // in Celsius and "> 752.0" in Fahrenheit.
            if (device_mode == 1) {
                if (!_isCelsius) {
                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                    if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                        avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (avg >= MIN_TEMPERATURE && avg <= MAX_M1_TEMPERATURE)
                        avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                    else if (avg > MAX_M1_TEMPERATURE)
                        avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                    if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                        minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (min >= MIN_TEMPERATURE && min <= MAX_M1_TEMPERATURE)
                        minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                    else if (min > MAX_M1_TEMPERATURE)
                        minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                } else {
                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                    if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                        avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (avg >= MIN_TEMPERATURE && avg <= MAX_M1_TEMPERATURE)
                        avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                    else if (avg > MAX_M1_TEMPERATURE)
                        avgTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                    if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                        minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (min >= MIN_TEMPERATURE && min <= MAX_M1_TEMPERATURE)
                        minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                    else if (min > MAX_M1_TEMPERATURE)
                        minTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                }
            } else {
                // Otherwise _recogNumber 2 selects the 150 cap for max, average and min.
                if (_recogNumber == 2) {
                    if (!_isCelsius) {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                        else if (avg > MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                        else if (min > MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                        else if (avg > MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                        else if (min > MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                } else {
                    // Any other _recogNumber selects the 250 cap.
                    if (!_isCelsius) {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                        else if (avg > MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                            minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                        else if (min > MAX_PRO_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                        else if (avg > MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                            minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                        else if (min > MAX_PRO_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                }
            }

            // The text paint stays green after the call.
            mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
            // Labels stack below _y, starting 20 px right of the rectangle's right edge.
            drawText(maxTemp, mCanvas, mTextPaint, _x, _y);
            drawText(avgTemp, mCanvas, mTextPaint, _x, _y + fontSizePixel * 1);
            drawText(minTemp, mCanvas, mTextPaint, _x, _y + fontSizePixel * 2);
        }
    }

    /**
     * Shows one rectangle and makes it the only stored one. The corners are read before clear()
     * nulls the lists, and setRectanglePoint then builds a new list holding just this box, if it
     * is at least 15 px on each side. Stored lines and ovals are dropped too.
     */
    public synchronized void drawRectangle(RectangleVo rectangleVo) {
        if (rectangleVo == null) return;

        PointF sp = rectangleVo.getStartPoint();
        PointF ep = rectangleVo.getEndPoint();

        // clear() replaces the bitmap and nulls the rectangle, line and oval fields, but the
        // passed object and its points are kept.
        clear();

        if (sp == null || ep == null) return;

        mCanvas.drawRect(sp.x, sp.y, ep.x, ep.y, mPaintFinal);

        // The same PointF objects are stored, so later changes to them show up in the stored
        // rectangle.
        setRectanglePoint(sp, ep);
    }

    /**
     * Like drawRectangle, plus a crosshair and clamped label at the given point. A null point
     * stops after the rectangle is drawn and stored. The cap is 150 when _recogNumber is 2 and 250
     * otherwise.
     */
    public synchronized void drawRectangleMaxPoint(RectangleVo rectangleVo, CirclePointVo circlePointVo, boolean _isCelsius, int _recogNumber) {
        if (rectangleVo == null) return;

        PointF sp = rectangleVo.getStartPoint();
        PointF ep = rectangleVo.getEndPoint();

        // clear() drops the stored lines and ovals as well as the rectangles, which the next line
        // restores with this one box.
        clear();

        if (sp == null || ep == null) return;

        mCanvas.drawRect(sp.x, sp.y, ep.x, ep.y, mPaintFinal);

        setRectanglePoint(sp, ep);

        if (circlePointVo == null) return;

        String tempText;
        if (_isCelsius == false) {
            tempText = String.format("%.1f %s", convCelsiusToFaherenheit(circlePointVo.getTemperature()), I3Preference.getTemperatureUnit());
        } else {
            tempText = String.format("%.1f %s", circlePointVo.getTemperature(), I3Preference.getTemperatureUnit());
        }

        // The label is clamped with the same rule as the other draw methods, so a reading of 300
        // prints as "> 250.0" with the unit in Celsius.
        double max = circlePointVo.getTemperature();

        String maxTemp;
        if (_recogNumber == 2) {
            if (_isCelsius) {
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                else if (max > MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
            } else {
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                else if (max > MAX_BASIC_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
            }
        } else {
            if (_isCelsius) {
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                else if (max > MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
            } else {
                if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                else if (max > MAX_PRO_TEMPERATURE)
                    maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
            }
        }

        // The crosshair and text use the same green as the other single-point markers.
        mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
        // addCircleText invalidates, so the rectangle and marker appear together.
        addCircleText(maxTemp, circlePointVo.getPoint().x, circlePointVo.getPoint().y);
    }

    /**
     * Draws each stored line as an orange baseline with a chart of its temperature profile above
     * it and max, average and min labels at its right end. The bitmap is cleared first. A null
     * entry returns and leaves the rest undrawn; a null chart bitmap skips just that line.
     */
    public synchronized void drawLine(List<LineVo> lineVoList, boolean _isCelsius, int _recogNumber, int device_mode) {
        clearBitmap();

        // The list must be non-null; getLineListPoint returns null until a line has been stored.
        for (LineVo lvo : lineVoList) {
            if (lvo == null) return;

            // The chart width in pixels equals the line's horizontal span. The local width and
            // height hide the view's own fields.
            int width = Math.abs(lvo.getStartX() - lvo.getEndX());

            int height = lvo.getHeight();

            View linechartView;

            // The shared container is emptied so the rendered bitmap holds only this line's chart.
            layout_root.removeAllViews();

            // A new chart view is built on each iteration from the line's temperatures.
            linechartView = new LineChartView(getContext(), lvo.getTemperatures(), false);

            // The layout params fix the chart's size to the line's span and the stored height.
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(width, height);

            layout_root.addView(linechartView, layoutParams);

            // Renders the container to a bitmap through TokUtil. A null result skips the baseline,
            // chart and labels for this line.
            Bitmap bitmap = TokUtil.createBitmapFromView(getContext(), layout_root);

            if (bitmap == null) continue;

            // The chart sits directly above the line: with startY 500 and height 300 it covers y
            // 200 to 500, and the baseline is at y 500.
            float left = lvo.getStartX();
            float top = lvo.getStartY() - height;
            float right = lvo.getEndX();
            float bottom = lvo.getStartY();

            // draw the line at bottom
            mCanvas.drawLine(left, bottom, right, bottom, mPaintFinal);

            Paint paint;

            // A new anti-aliased, dithered paint is used for the chart bitmap, so mPaintFinal's
            // color and style do not apply to it.
            paint = new Paint();
            paint.setDither(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.CYAN);

            // The chart's top-left corner goes to (left, top).
            mCanvas.drawBitmap(bitmap, left, top, paint);

            // display the max, avg and min temperatures
            double max = lvo.getMax();
            // Each line carries its own max, average and min, so a line's labels describe that
            // line alone.
            double avg = lvo.getAvg();
            double min = lvo.getMin();

            String maxTemp;
            String avgTemp;
            String minTemp;
            // Same cap rule as elsewhere: 400 when device_mode is 1, otherwise 150 when
            // _recogNumber is 2, and 250 for any other value.
            if (device_mode == 1) {
                if (!_isCelsius) {
                    if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                        avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (avg >= MIN_TEMPERATURE && avg <= MAX_M1_TEMPERATURE)
                        avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                    else if (avg > MAX_M1_TEMPERATURE)
                        avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                    if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                        minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (min >= MIN_TEMPERATURE && min <= MAX_M1_TEMPERATURE)
                        minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                    else if (min > MAX_M1_TEMPERATURE)
                        minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                } else {
                    if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                        avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (avg >= MIN_TEMPERATURE && avg <= MAX_M1_TEMPERATURE)
                        avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                    else if (avg > MAX_M1_TEMPERATURE)
                        avgTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                    if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                        minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (min >= MIN_TEMPERATURE && min <= MAX_M1_TEMPERATURE)
                        minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                    else if (min > MAX_M1_TEMPERATURE)
                        minTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                }
            } else {
                // With the 150 cap, an average of 149.96 still prints as "150.0" with the unit,
                // because the test uses the raw value and only formatting rounds.
                if (_recogNumber == 2) {
                    if (!_isCelsius) {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                        else if (avg > MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                        else if (min > MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                        else if (avg > MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                        else if (min > MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                } else {
                    // With the 250 cap in Fahrenheit, max 100 prints as 212.0 and min -40 as "<
                    // -22.0", each with the unit.
                    if (!_isCelsius) {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                        else if (avg > MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                            minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                        else if (min > MAX_PRO_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                        else if (avg > MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                            minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                        else if (min > MAX_PRO_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                }
            }

            // mDrawPaint is recolored even though no crosshair is drawn here, so later crosshairs
            // inherit this green.
            mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
            mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
            // Labels stack upward from the baseline: with bottom 500 and a 48 px font the
            // baselines are 404 for max, 452 for average and 500 for min, each at right + 20.
            drawText(maxTemp, mCanvas, mTextPaint, right, bottom - fontSizePixel * 2);
            drawText(avgTemp, mCanvas, mTextPaint, right, bottom - fontSizePixel);
            drawText(minTemp, mCanvas, mTextPaint, right, bottom);
        }
    }

    /**
     * Returns the same 14-value array whatever dataLength is.
     */
    private float[] getRandomData(int dataLength) {
        // for test
        float tempData[] = new float[]{10, 12, 7, 14, 15, 19, 13, 2, 10, 13, 13, 10, 15, 14};

        return tempData;
    }
    ///////////////////Oval Point

    private List<OvalVo> ovalVoList;
    /**
     * This field is reset by clear() and setCurrentMode(NONE); the stored ovals live in
     * ovalVoList.
     */
    private OvalVo ovalVo;

    /**
     * Same rules as rectangles: the list is created before the check, either side under 15 px is
     * rejected, and the oldest of three is removed. The corners arrive already normalized from
     * onTouchEventCircle.
     */
    private void setOvalPoint(PointF sp, PointF ep) {
        if (ovalVoList == null) {
            ovalVoList = new ArrayList<OvalVo>();
        }

        // A drag of (10,10) to (100,20) is rejected, because its height is 10.
        if (Math.abs(sp.x - ep.x) < MINPIXELSIZE || Math.abs(sp.y - ep.y) < MINPIXELSIZE)
            return;

        if (ovalVoList.size() == MAX_FIGURE_NUM) {
            ovalVoList.remove(0);
        }

        ovalVoList.add(new OvalVo(sp, ep));
    }

    /**
     * Returns the live list, or null before the first oval or after clear().
     */
    public List<OvalVo> getOvalPoints() {
        return ovalVoList;
    }

    /**
     * Clears the bitmap, then draws each oval inside its box with max, average and min labels
     * centred on its right edge. A null entry or null corner returns and leaves later ovals
     * undrawn. The ovalvo list must be non-null.
     */
    public synchronized void drawOvalPoints(List<OvalVo> ovalvo, boolean _isCelsius, int _recogNumber, int device_mode) {
        clearBitmap();

        for (OvalVo oval : ovalvo) {
            // Returning here skips all the remaining ovals, not just this one.
            if (oval == null) {
                return;
            }

            PointF sp = oval.getStartPoint();
            PointF ep = oval.getEndPoint();

            if (sp == null || ep == null) {
                return;
            }

            // The oval fills the box from start to end point; for boxes stored by setOvalPoint the
            // start is the top-left corner.
            mCanvas.drawOval(new RectF(sp.x, sp.y, ep.x, ep.y), mPaintFinal);

            // The labels start 20 px right of the box's right edge.
            float _x = ep.x;
            // Both y values are truncated before subtracting, and the halving is integer division.
            // With sp.y 100.7 and ep.y 300.2, (300 - 100) / 2 = 100, so _y = 200.2, the vertical
            // middle.
            float _y = ep.y - Math.abs((int) ep.y - (int) sp.y) / 2;

            double max = oval.getMax();
            double min = oval.getMin();
            double avg = oval.getAvg();

            String maxTemp;
            String minTemp;
            String avgTemp;

            // Cap selection is the same as for lines and rectangle lists: device_mode 1 gives 400,
            // then _recogNumber 2 gives 150, otherwise 250.
            if (device_mode == 1) {
                if (!_isCelsius) {
                    if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                        avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (avg >= MIN_TEMPERATURE && avg <= MAX_M1_TEMPERATURE)
                        avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                    else if (avg > MAX_M1_TEMPERATURE)
                        avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                    if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                        minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (min >= MIN_TEMPERATURE && min <= MAX_M1_TEMPERATURE)
                        minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                    else if (min > MAX_M1_TEMPERATURE)
                        minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                } else {
                    if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                        avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (avg >= MIN_TEMPERATURE && avg <= MAX_M1_TEMPERATURE)
                        avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                    else if (avg > MAX_M1_TEMPERATURE)
                        avgTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                    if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (max >= MIN_TEMPERATURE && max <= MAX_M1_TEMPERATURE)
                        maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                    else if (max > MAX_M1_TEMPERATURE)
                        maxTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                    if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                        minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (min >= MIN_TEMPERATURE && min <= MAX_M1_TEMPERATURE)
                        minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                    else if (min > MAX_M1_TEMPERATURE)
                        minTemp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                }
            } else {
                // Readings are tested in Celsius here too; in Fahrenheit, 25 prints as 77.0 with
                // the unit.
                if (_recogNumber == 2) {
                    if (!_isCelsius) {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                        else if (avg > MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                        else if (min > MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                        else if (avg > MAX_BASIC_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_BASIC_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                        else if (min > MAX_BASIC_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                } else {
                    // Any _recogNumber other than 2 uses the 250 cap in both units.
                    if (!_isCelsius) {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", convCelsiusToFaherenheit(avg), I3Preference.getTemperatureUnit());
                        else if (avg > MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", convCelsiusToFaherenheit(max), I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                            minTemp = String.format("%.1f %s", convCelsiusToFaherenheit(min), I3Preference.getTemperatureUnit());
                        else if (min > MAX_PRO_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (avg < MIN_TEMPERATURE || Double.isInfinite(avg) || Double.isNaN(avg))
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (avg >= MIN_TEMPERATURE && avg <= MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("%.1f %s", avg, I3Preference.getTemperatureUnit());
                        else if (avg > MAX_PRO_TEMPERATURE)
                            avgTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            avgTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (max < MIN_TEMPERATURE || Double.isInfinite(max) || Double.isNaN(max))
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (max >= MIN_TEMPERATURE && max <= MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("%.1f %s", max, I3Preference.getTemperatureUnit());
                        else if (max > MAX_PRO_TEMPERATURE)
                            maxTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            maxTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());

                        if (min < MIN_TEMPERATURE || Double.isInfinite(min) || Double.isNaN(min))
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (min >= MIN_TEMPERATURE && min <= MAX_PRO_TEMPERATURE)
                            minTemp = String.format("%.1f %s", min, I3Preference.getTemperatureUnit());
                        else if (min > MAX_PRO_TEMPERATURE)
                            minTemp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            minTemp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                }
            }

            // Both paints stay green after the loop.
            mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
            mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));

            // The average sits on the middle baseline, with max one font height above and min one
            // below: with _y 200 and a 48 px font they are 152, 200 and 248.
            drawText(maxTemp, mCanvas, mTextPaint, _x, _y - fontSizePixel);
            drawText(avgTemp, mCanvas, mTextPaint, _x, _y);
            drawText(minTemp, mCanvas, mTextPaint, _x, _y + fontSizePixel);

        }
    }

    /**
     * Returns the mode last set with setCurrentMode, which the touch dispatch and onDraw read.
     */
    public int getCurrentMode() {
        return mCurrentShape;
    }

    /**
     * Switching to NONE empties and drops the point, rectangle and line lists and ovalVo. The
     * bitmap is not changed here. Other modes only change dispatch, so a gesture in progress
     * finishes under the new mode's handler.
     */
    public void setCurrentMode(int currentMode) {
        mCurrentShape = currentMode;

        if (currentMode == DrawingView.NONE) {
            if (circlePoints != null) {
                // Lists are emptied before being nulled, so a reference from getRectanglePoint or
                // getLineListPoint also becomes empty. Copies from getCirclePoints keep their
                // entries.
                circlePoints.clear();
                circlePoints = null;
            }

            if (rectangleVo != null) {
                rectangleVo.clear();
                rectangleVo = null;
            }

            if (lineVoList != null) {
                lineVoList.clear();
                lineVoList = null;
            }

            ovalVo = null;
        }

    }


    /**
     * Only an array of exactly two entries is drawn; null or any other length is ignored. The
     * first point gets blue crosshair and text, the second red. The bitmap is cleared before
     * drawing, and invalidate() is called once at the end.
     */
    public void drawMinMaxPoints(I3Camera.TemperaturePointClass[] tpclass, boolean _isCelsius, int _recogNumber, int device_mode) {
        if (tpclass == null || tpclass.length != 2) return;

        // The bitmap is cleared only after the length check, so invalid input leaves the current
        // overlay in place.
        clearBitmap();

        // i counts the points in array order and selects the color for each.
        int i = 0;
        for (I3Camera.TemperaturePointClass tpc : tpclass) {
            // Each entry supplies its own reading and position, which are clamped and drawn like
            // other single-point markers.
            double temperature = tpc.getTemperature();
            String temp;
            // device_mode 1 uses the 400 cap: -35 prints as "< -30.0" in Celsius or "< -22.0" in
            // Fahrenheit, each with the unit.
            if (device_mode == 1) {
                if (!_isCelsius) {
                    if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                        temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_M1_TEMPERATURE)
                        temp = String.format("%.1f %s", convCelsiusToFaherenheit(temperature), I3Preference.getTemperatureUnit());
                    else if (temperature > MAX_M1_TEMPERATURE)
                        temp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_M1_TEMPERATURE), I3Preference.getTemperatureUnit());
                    else
                        temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                } else {
                    if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                        temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_M1_TEMPERATURE)
                        temp = String.format("%.1f %s", temperature, I3Preference.getTemperatureUnit());
                    else if (temperature > MAX_M1_TEMPERATURE)
                        temp = String.format("> %.1f %s", MAX_M1_TEMPERATURE, I3Preference.getTemperatureUnit());
                    else
                        temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                }
            } else {
                // Otherwise _recogNumber 2 picks the 150 cap and any other value picks 250.
                if (_recogNumber == 2) {
                    if (!_isCelsius) {
                        if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                            temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_BASIC_TEMPERATURE)
                            temp = String.format("%.1f %s", convCelsiusToFaherenheit(temperature), I3Preference.getTemperatureUnit());
                        else if (temperature > MAX_BASIC_TEMPERATURE)
                            temp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                            temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_BASIC_TEMPERATURE)
                            temp = String.format("%.1f %s", temperature, I3Preference.getTemperatureUnit());
                        else if (temperature > MAX_BASIC_TEMPERATURE)
                            temp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                } else {
                    if (!_isCelsius) {
                        if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                            temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_PRO_TEMPERATURE)
                            temp = String.format("%.1f %s", convCelsiusToFaherenheit(temperature), I3Preference.getTemperatureUnit());
                        else if (temperature > MAX_PRO_TEMPERATURE)
                            temp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                        else
                            temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                    } else {
                        if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                            temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_PRO_TEMPERATURE)
                            temp = String.format("%.1f %s", temperature, I3Preference.getTemperatureUnit());
                        else if (temperature > MAX_PRO_TEMPERATURE)
                            temp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                        else
                            temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                    }
                }
            }

            // Use differ color to differentiate between min point and max point
            if (i == 0) {
                mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
                mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
            } else {
                mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.holo_red_light));
                mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_red_light));
            }

            // Incremented before drawing, after the colors for this entry have been chosen.
            i++;

            // addCircleText invalidates after each marker, and the final invalidate below adds one
            // more request.
            addCircleText(temp, tpc.getPoint().x, tpc.getPoint().y);
        }

        // this step will update the UI to show the result.
        invalidate();
    }

    /**
     * Draws one green marker with a clamped label after clearing the bitmap. A null point returns
     * without clearing. There is no device_mode, so the cap is 150 when _recogNumber is 2 and 250
     * otherwise.
     */
    public void drawMaxPoint(I3Camera.TemperaturePointClass tpclass, boolean _isCelsius, int _recogNumber) {
        if (tpclass == null) return;
        clearBitmap();

        double temperature = tpclass.getTemperature();
        String temp;
        // Example with the 150 cap: 75 prints as 75.0 in Celsius or 167.0 in Fahrenheit, and 200
        // prints as "> 150.0" or "> 302.0", each with the unit.
        if (_recogNumber == 2) {
            if (!_isCelsius) {
                if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                    temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_BASIC_TEMPERATURE)
                    temp = String.format("%.1f %s", convCelsiusToFaherenheit(temperature), I3Preference.getTemperatureUnit());
                else if (temperature > MAX_BASIC_TEMPERATURE)
                    temp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_BASIC_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
            } else {
                if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                    temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_BASIC_TEMPERATURE)
                    temp = String.format("%.1f %s", temperature, I3Preference.getTemperatureUnit());
                else if (temperature > MAX_BASIC_TEMPERATURE)
                    temp = String.format("> %.1f %s", MAX_BASIC_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
            }
        } else {
            // The Celsius and Fahrenheit tests are in the opposite order here, but the outcomes
            // follow the same rule as the 150 branch.
            if (_isCelsius) {
                if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                    temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
                else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_PRO_TEMPERATURE)
                    temp = String.format("%.1f %s", temperature, I3Preference.getTemperatureUnit());
                else if (temperature > MAX_PRO_TEMPERATURE)
                    temp = String.format("> %.1f %s", MAX_PRO_TEMPERATURE, I3Preference.getTemperatureUnit());
                else
                    temp = String.format("< %.1f %s", MIN_TEMPERATURE, I3Preference.getTemperatureUnit());
            } else {
                if (temperature < MIN_TEMPERATURE || Double.isInfinite(temperature) || Double.isNaN(temperature))
                    temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
                else if (temperature >= MIN_TEMPERATURE && temperature <= MAX_PRO_TEMPERATURE)
                    temp = String.format("%.1f %s", convCelsiusToFaherenheit(temperature), I3Preference.getTemperatureUnit());
                else if (temperature > MAX_PRO_TEMPERATURE)
                    temp = String.format("> %.1f %s", convCelsiusToFaherenheit(MAX_PRO_TEMPERATURE), I3Preference.getTemperatureUnit());
                else
                    temp = String.format("< %.1f %s", convCelsiusToFaherenheit(MIN_TEMPERATURE), I3Preference.getTemperatureUnit());
            }
        }
        // 최대 온도를 그릴 색상
        mDrawPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.holo_green_light));

        // The label and crosshair are drawn in the colors set just above.
        addCircleText(temp, tpclass.getPoint().x, tpclass.getPoint().y);
        // addCircleText has already invalidated; this adds one more request.
        invalidate();
    }

    /**
     * Later drawing goes into the caller's bitmap, which therefore has to be mutable, since new
     * Canvas(Bitmap) throws IllegalStateException for an immutable one. width and height keep
     * their old values, so clear() and clearBitmap() build a bitmap sized from the last
     * onSizeChanged, not from this one.
     */
    public void setBackgroundBitmap(Bitmap _bitmap) {
        mBitmap = _bitmap;
        // The canvas is rebuilt so mCanvas writes into the new bitmap instead of the one it
        // replaced.
        mCanvas = new Canvas(mBitmap);
    }

    /**
     * Fahrenheit = Celsius × 9 / 5 + 32, all in double, so 37 gives 98.6 and -30 gives -22.0.
     */
    private double convCelsiusToFaherenheit(double cToF) {
        return cToF * 9d / 5d + 32d;
    }

    /**
     * The inverse conversion: 212 gives 100, and -22 gives -30.
     */
    private double convFaherenheitToCelsius(double fToC) {
        return (fToC - 32d) * 5d / 9d;
    }

    /**
     * A small holder for an integer label and a position.
     */
    private class CircleTextVo {
        int text;
        float x;
        float y;

        public CircleTextVo(int text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }
}
