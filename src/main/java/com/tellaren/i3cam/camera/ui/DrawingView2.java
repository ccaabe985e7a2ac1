/*
 * Draws measurement shapes and temperature labels over a camera image, and lays out a single child
 * rotated to a set orientation. Each touch event goes by mode (mCurrentShape) to a per-shape
 * handler. The handler records an anchor on press, lets onDraw show a blue preview while isDrawing
 * is set, and on release commits to the shared mBitmap through mCanvas or stores the geometry in a
 * RectangleVo, LineVo or OvalVo. Callers read that geometry back, then call the public draw
 * methods with measured values; these clear the overlay and render outlines plus avg/max/min text,
 * in Celsius or converted to Fahrenheit. mBitmap and mCanvas must exist before any drawing;
 * onSizeChanged, setBackgroundBitmap and clear replace them.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.TokUtil;
import com.tellaren.i3cam.common.UIUtility;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.I3Camera;
import com.tellaren.i3cam.vo.CirclePointVo;
import com.tellaren.i3cam.vo.LineVo;
import com.tellaren.i3cam.vo.OvalVo;
import com.tellaren.i3cam.vo.RectangleVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one child, taken from getChildAt(0) in onFinishInflate. onMeasure, onLayout and
 * setOrientation rotate it in steps of 90 degrees, while the overlay is painted through onDraw.
 */
public class DrawingView2 extends ViewGroup implements Rotatable{

    private static final String TAG = "RotateLayout";

    /**
     * Mode values go to setCurrentMode. NONE (0) also drops all stored shapes and points;
     * CIRCLE_TEXT reacts only to long presses, and MIN_MAX has no touch handler.
     */
    public static final int NONE = 0;
    public static final int LINE = 1;
    public static final int SMOOTHLINE = 2;
    public static final int RECTANGLE = 3;
    public static final int SQUARE = 4;
    public static final int CIRCLE = 5;
    public static final int TRIANGLE = 6;
    public static final int CIRCLE_TEXT = 7;
    public static final int MIN_MAX = 8;
    public static final int RECTANGLE_ALARM = 9;

    /**
     * Pixels the finger must move on at least one axis before a line preview appears or a freehand
     * segment is added.
     */
    public static final float TOUCH_TOLERANCE = 4.0f;
    public static final float TOUCH_STROKE_WIDTH = 5f;
    public static final float FONT_STROKE_WIDTH = 2f;

    /**
     * Long-press markers, newest first, at most MAX_POINT_NUM entries; null until the first long
     * press and again after mode 0.
     */
    private List<CirclePointVo>circlePoints;
    /**
     * Rectangle geometry from the last gesture; it is stored once per gesture and set back to null
     * by clear() on the next press.
     */
    private RectangleVo rectangleVo;
    protected Path mPath;
    protected Paint mPaint, mTextPaint, mPaintFinal;
    /**
     * Target of every committed stroke and label through mCanvas; onDraw paints it first, so it
     * must be non-null before the first draw.
     */
    protected Bitmap mBitmap;
    protected Canvas mCanvas;
    /**
     * mStartX/mStartY hold the gesture anchor; mx/my hold the latest touch point and are updated
     * at the top of every onTouchEvent before any handler runs.
     */
    protected float mStartX, mStartY, mx, my;
    /**
     * onDraw shows a live preview only while this is true; handlers set it on press and clear it
     * on release.
     */
    protected boolean isDrawing = false;
    protected boolean isDrawingEnded = false;
    private int fontSizePixel = 48;
    /**
     * Half-length in pixels of each crosshair arm in addCircleText; init replaces the default with
     * a dimension resource.
     */
    private int circelLineLength = 100;
    private int mCurrentShape;

    private FrameLayout layout_root;
    private OvalVo ovalVo;
    private LineVo lineVo;
    private int mOrientation;
    private View mChild;
    private float mLastMotionX=0;
    private float mLastMotionY=0;
    private int mTouchSlop;
    private boolean mHasPerformedLongPress;
    /**
     * Created on the first long-press check and reused for every later one.
     */
    private CheckForLongPress mPendingCheckForLongPress;
    private String unit_em = "";
    private String unit_dst = "";
    /**
     * Triangle progress: 1 while the first side is dragged, 2 after it is released, 3 while the
     * second press is held, then back to 0.
     */
    int countTouch = 0;
    /**
     * End of the first triangle side, which is the second vertex; both closing sides run from the
     * finger to this point and to the anchor.
     */
    float basexTriangle = 0, baseyTriangle = 0;

    private final int text_padding_left = 20;

    private int height;
    private int width;

    /**
     * Bound to the looper of the thread that builds the view, so long-press checks run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private boolean isPointClicked = false;
    private boolean isRectangleChecked = false;
    private boolean isLineChecked = false;

    private Object mutex = new Object();
    /**
     * Cap on stored long-press markers; addCirclePoint drops the oldest once this many exist.
     */
    private final int MAX_POINT_NUM =3;
    private int graphAlignMode = 1;
    public final static int GRAPH_ALIGN_TOP = 1;
    public final static int GRAPH_ALIGN_BOTTOM = 2;
    /**
     * Passed as the height of every LineVo; drawLine uses that height for the chart drawn above
     * the line.
     */
    private final int MAX_LINE_HEIGHT = 300;

    public DrawingView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }


    public DrawingView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DrawingView2(Context context) {
        super(context);
        init();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // your Canvas will draw onto the defined Bitmap
        if(w == 0 || h == 0)
            return;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // Remembered so that clear() can rebuild a blank bitmap of the same size.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Committed content goes down first, so the blue preview is drawn on top of it.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        if(isDrawing)
        {
            // SMOOTHLINE has no case here because its segments are painted straight into mCanvas
            // during moves; RECTANGLE_ALARM shares the rectangle preview.
            switch (mCurrentShape) {
                case LINE:
                    onDrawLine(canvas);
                    break;
                case RECTANGLE:
                    onDrawRectangle(canvas);
                    break;
                case RECTANGLE_ALARM:
                    onDrawRectangle(canvas);
                    break;
                case SQUARE:
                    onDrawSquare(canvas);
                    break;
                case TRIANGLE:
                    onDrawTriangle(canvas);
                    break;
                case CIRCLE:
                    onDrawCircle(canvas);
                    break;
            }
        }

    }

    /**
     * Every constructor calls this. It reads the sizes and strings from resources and builds three
     * paints: blue mPaint for previews, white mTextPaint for labels and crosshairs, and orange
     * mPaintFinal for committed shapes.
     */
    protected void init()
    {

        circelLineLength = getContext().getResources().getDimensionPixelSize(R.dimen.temp_circle_line_length);
        unit_em = getContext().getResources().getString(R.string.unit_em);
        unit_dst = getContext().getResources().getString(R.string.unit_dst);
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
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.white));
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


        // Inflated once with no parent; drawLine reuses it as an off-screen container for the
        // chart view.
        layout_root = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.graph_view, null);
    }

    /**
     * Resets only the freehand path and the triangle counter; the bitmap and stored shapes stay as
     * they are.
     */
    public void reset()
    {
        mPath = new Path();
        countTouch = 0;
    }

    /**
     * Replaces the overlay with a blank transparent bitmap of the last known size, which also
     * discards a bitmap given to setBackgroundBitmap. Before any size is known the current bitmap
     * stays, but the stored rectangle, line and oval are still dropped.
     */
    public void clear()
    {
        if(width>0 && height>0) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            requestLayout();
        }
        rectangleVo = null;
        lineVo = null;
        ovalVo = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mx = event.getX();
        my = event.getY();

        // In this mode touches draw nothing. A press schedules performLongClick after the system
        // long-press timeout, and it is cancelled if the finger moves at least mTouchSlop from the
        // press point on either axis or lifts first; with a slop of 16, moving 20 pixels cancels
        // it.
        if(mCurrentShape == CIRCLE_TEXT)
        {
            float x = event.getX();
            float y = event.getY();

            // Measured from the press position saved on ACTION_DOWN, so on that event itself the
            // delta is against the previous press.
            int deltaX = Math.abs((int) (mLastMotionX - x));
            int deltaY = Math.abs((int) (mLastMotionY -y));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    postCheckForLongClick(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if ((deltaX >= mTouchSlop || deltaY >= mTouchSlop) && !mHasPerformedLongPress) {
                        removeLongPressCallback();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!mHasPerformedLongPress) {
                        removeLongPressCallback();
                    }
                    break;
            }
        }else{
            // Every new gesture except in MIN_MAX mode and a triangle's second stroke starts from an
            // empty overlay. It also drops the stored rectangle, line and oval, so the setXxxPoint
            // methods can record the new shape.
            if(mCurrentShape != MIN_MAX && !(mCurrentShape == TRIANGLE && countTouch == 2))
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    clear();
                }

            // MIN_MAX and NONE have no handler, so in those modes touches only update mx/my.
            switch (mCurrentShape) {
                case LINE:
                    onTouchEventLine(event);
                    break;
                case SMOOTHLINE:
                    onTouchEventSmoothLine(event);
                    break;
                case RECTANGLE:
                    onTouchEventRectangle(event);
                    break;
                case RECTANGLE_ALARM:
                    onTouchEventRectangle(event);
                    break;
                case SQUARE:
                    onTouchEventSquare(event);
                    break;
                case TRIANGLE:
                    onTouchEventTriangle(event);
                    break;
                case CIRCLE:
                    onTouchEventCircle(event);
                    break;
            }
        }

        // Consuming every event keeps MOVE and UP events of the same gesture coming to this view.
        return true;
    }

    // LINE========================================//
    private void onDrawLine(Canvas canvas)
    {
        // The preview is horizontal: it runs from the anchor to the finger's x at the anchor's y,
        // so vertical finger motion only counts toward the 4-pixel threshold.
        float deltaX = Math.abs(mx - mStartX);
        float deltaY = Math.abs(my - mStartY);
        if ((deltaX >= TOUCH_TOLERANCE) || (deltaY >= TOUCH_TOLERANCE)) {
            canvas.drawLine(mStartX, mStartY, mx, mStartY, mPaint);
        }
    }

    private void onTouchEventLine(MotionEvent event){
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

            case  MotionEvent.ACTION_UP:
                isDrawing = false;
                // Commits the same horizontal segment in the final colour; setLinePoint then
                // stores its x-span sorted left to right.
                mCanvas.drawLine(mStartX, mStartY, mx, mStartY, mPaintFinal);
                setLinePoint((int)mStartX, (int)mx , (int)mStartY);
                break;
        }
    }


    // SMOOTHLINE========================================//
    private void onTouchEventSmoothLine(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrawing = true;
                mStartX = mx;
                mStartY = my;
                mPath.reset();
                mPath.moveTo(mx, my);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                // Segments below the tolerance on both axes are skipped without moving the anchor,
                // so small motions add up until one axis reaches 4 pixels.
                float dx = Math.abs(mx - mStartX);
                float dy = Math.abs(my - mStartY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // Smooths the stroke: the previous point is the control point and the curve
                    // ends halfway to the finger, so anchor (10,10) and finger (20,10) give
                    // quadTo(10,10,15,10).
                    mPath.quadTo(mStartX, mStartY, (mx + mStartX) / 2, (my + mStartY) / 2);
                    mStartX = mx;
                    mStartY = my;
                }

                // The whole accumulated path is stroked into the bitmap on every move, so earlier
                // segments are drawn again each time.
                mCanvas.drawPath(mPath, mPaint);
                invalidate();
                break;

            case  MotionEvent.ACTION_UP:
                isDrawing = false;

                // Extends the path to the last anchor, then strokes it again in the final colour
                // over the blue strokes drawn during the moves.
                mPath.lineTo(mStartX, mStartY);

                mCanvas.drawPath(mPath, mPaintFinal);

                mPath.reset();
                invalidate();
                break;
        }
    }

    // TRIANGLE========================================//
    private void onDrawTriangle(Canvas canvas) {
        // A count of 1 during the first drag previews the side from the anchor to the finger.
        if(countTouch < 3) {
            canvas.drawLine(mStartX, mStartY, mx, my, mPaint);
        }
        else if(countTouch == 3){
            // During the second press (count 3) both closing sides follow the finger: one to the
            // anchor and one to the second vertex.
            canvas.drawLine(mx, my, mStartX, mStartY, mPaint);
            canvas.drawLine(mx, my, basexTriangle, baseyTriangle, mPaint);
        }

    }

    private void onTouchEventTriangle(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first press sets the anchor. The second press raises the count from 2 to 3,
                // and onTouchEvent skips clear() for it, so the first side stays on the bitmap.
                if (++countTouch == 1) {
                    isDrawing = true;
                    mStartX = mx;
                    mStartY = my;
                }
                else if(countTouch == 3)
                    isDrawing = true;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;

            case  MotionEvent.ACTION_UP:
                isDrawing = false;
                // The first release raises the count from 1 to 2 and commits the first side. The
                // second release raises it from 3 to 4, commits the two closing sides and restarts
                // at 0.
                if(++countTouch < 3){
                    basexTriangle = mx;
                    baseyTriangle = my;
                    mCanvas.drawLine(mStartX, mStartY, basexTriangle, baseyTriangle, mPaintFinal);
                }
                else if(countTouch >= 3){
                    mCanvas.drawLine(mx, my, mStartX, mStartY, mPaintFinal);
                    mCanvas.drawLine(mx, my, basexTriangle, baseyTriangle, mPaintFinal);
                    countTouch = 0;
                }
                invalidate();
                break;
        }
    }

    // CIRCLE========================================//
    public void addCircleText(String text, float x, float y)
    {

        // Draws a crosshair with arms of circelLineLength each way from (x,y), then the label
        // right of it. The baseline moves by text_height/2 minus circelLineLength/2 (integer
        // halved); with 100 and a 40-pixel text height that is y-30. text_width is not used.
        float text_width = UIUtility.getTextWidth(text, fontSizePixel);
        float text_height = UIUtility.getTextHeight(text, fontSizePixel);
        mCanvas.drawLine(x-circelLineLength, y, x+circelLineLength, y, mTextPaint);
        mCanvas.drawLine(x, y-circelLineLength, x, y+circelLineLength, mTextPaint);
        y = y+(text_height/2-circelLineLength/2);
        drawText(text, mCanvas, mTextPaint, x, y);
        invalidate();
    }


    private void onDrawCircle(Canvas canvas) {
    }

    /**
     * Only records the bounding box of the drag, corners sorted into min and max; drawOvalPoints
     * renders the oval from the stored OvalVo.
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

            case  MotionEvent.ACTION_UP:
                isDrawing = false;
                float maxX, minX, maxY, minY;
                maxX = mStartX > mx ? mStartX :mx;
                minX = mStartX > mx ? mx : mStartX;
                maxY = mStartY > my ? mStartY :my;
                minY = mStartY > my ? my : mStartY;

                setOvalPoint(new PointF(minX, minY), new PointF(maxX, maxY));
                break;
        }

    }

    protected float calculateRadius(float startX, float startY, float endX, float endY)
    {
        // Euclidean distance between the two points; (0,0) and (3,4) give 5.
        return (float)Math.sqrt(Math.pow(startX-endX, 2) + Math.pow(startY-endY, 2));
    }
    // RECTANGLE========================================//


    private void onDrawRectangle(Canvas canvas) {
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

            case  MotionEvent.ACTION_UP:
                isDrawing = false;
                drawRectangle(mCanvas, mPaintFinal, true);
                invalidate();
                break;
        }
    }

    /**
     * Sorts the corners so the drag direction does not matter: anchor (100,50) and finger (40,80)
     * give (40,50)-(100,80). With isFinal only the geometry is stored and nothing is drawn;
     * otherwise only the outline is drawn.
     */
    private void drawRectangle(Canvas canvas, Paint paint, boolean isFinal)
    {
        float maxX, minX, maxY, minY;
        maxX = mStartX > mx ? mStartX :mx;
        minX = mStartX > mx ? mx : mStartX;
        maxY = mStartY > my ? mStartY :my;
        minY = mStartY > my ? my : mStartY;

        if(isFinal) {
            setRectanglePoint(new PointF(minX, minY), new PointF(maxX, maxY));
        }
        else {
            canvas.drawRect(minX, minY, maxX, maxY, paint);
        }
    }

    private void drawText(String text, Canvas canvas, Paint paint, float x, float y)
    {
        // Every label starts text_padding_left (20) pixels right of the given x; y is the text
        // baseline.
        canvas.drawText(text, x+text_padding_left, y, paint);
    }
    // SQUARE========================================//
    private void onDrawSquare(Canvas canvas) {
        onDrawRectangle(canvas);
    }

    /**
     * Press, move and release work as for the rectangle, but each move snaps the finger point to a
     * square corner before the preview uses it.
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
                // Snapping here changes mx/my, which onDraw then uses for the preview rectangle.
                adjustSquare(mx, my);
                invalidate();
                break;

            case  MotionEvent.ACTION_UP:
                isDrawing = false;
                adjustSquare(mx, my);
                drawRectangle(mCanvas, mPaintFinal, true);
                invalidate();
                break;
        }
    }

    protected void adjustSquare(float x, float y)
    {
        // The side is the larger axis distance, and the snapped corner keeps the drag direction on
        // each axis; anchor (100,100) and finger (130,90) give side 30 and corner (130,70).
        float deltaMax = Math.max(Math.abs(mStartX-x), Math.abs(mStartY-y));
        mx = (mStartX-x < 0 ) ? mStartX + deltaMax : mStartX - deltaMax;
        my = (mStartY-y < 0 ) ? mStartY + deltaMax : mStartY - deltaMax;
    }

    // check longclick
    private void postCheckForLongClick(MotionEvent ev) {
        // Reset on each press, so the MOVE and UP checks in onTouchEvent only cancel a timer that
        // has not fired yet.
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress(ev);
        }
        // MotionEvent.obtain copies the event, so the runnable keeps this press's position after
        // the system reuses the original event.
        mPendingCheckForLongPress.event = MotionEvent.obtain(ev); // this press's position
        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    private void removeLongPressCallback() {
        // Before the first press there is no runnable, and nothing is removed.
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    class CheckForLongPress implements Runnable {

        private MotionEvent event;
        CheckForLongPress(MotionEvent ev) {
            this.event = ev;
        }

        @Override
        public void run() {
            // Calls this view's performLongClick(MotionEvent) overload, not the standard
            // no-argument one, on the handler's thread once the timeout passes.
            if (performLongClick(event)) {
                mHasPerformedLongPress = true;
            }
        }
    }

    public void setPointClicked(boolean isClicked) {
        this.isPointClicked = isClicked;
    }

    public boolean getPointClicked() {
        return isPointClicked;
    }

    /**
     * Draws an unlabelled crosshair at the press point, records the point as the newest marker and
     * raises the isPointClicked flag for callers to poll.
     */
    public boolean performLongClick(MotionEvent event) {
        addCircleText("", event.getX(), event.getY());
        addCirclePoint(new Point((int)event.getX(), (int)event.getY()));
        setPointClicked(true);
        return true;
    }

    public List<CirclePointVo> getCirclePoints() {
        if(circlePoints == null)
            return null;
        // Returns a copy, so callers cannot change the stored list; null means no marker has been
        // recorded since the last reset.
        return new ArrayList<>(circlePoints);
    }

    private void addCirclePoint(Point point)
    {
        if(circlePoints == null)
            circlePoints = new ArrayList<>();

        // When the list is full, the last entry (the oldest) is removed before the new point goes
        // to index 0: [C,B,A] plus D gives [D,C,B].
        if(circlePoints.size() == MAX_POINT_NUM)
            circlePoints.remove(MAX_POINT_NUM-1);

        circlePoints.add(0, new CirclePointVo(point));
    }

    public boolean getRectangleChecked() {
        return isRectangleChecked;
    }

    public void setRectangleChecked(boolean rectangleChecked) {
        isRectangleChecked = rectangleChecked;
    }

    private void setRectanglePoint(PointF start, PointF end)
    {
        // Only the first rectangle after a clear() is kept; the next press clears it, so each new
        // gesture stores its own.
        if(rectangleVo==null) {
            rectangleVo = new RectangleVo(start, end);
            setRectangleChecked(true);
        }
    }

    public RectangleVo getRectanglePoint()
    {
        return rectangleVo;
    }

    public boolean isLineChecked() {
        return isLineChecked;
    }

    public void setLineChecked(boolean lineChecked) {
        isLineChecked = lineChecked;
    }

    private void setLinePoint(int startX, int endX, int startY)
    {
        if(lineVo==null) {

            // Stores the x-range left to right whatever the drag direction: start 300 and end 120
            // become LineVo(120, 300, y, MAX_LINE_HEIGHT).
            if(startX < endX) {
                lineVo = new LineVo(startX, endX, startY, MAX_LINE_HEIGHT);
            }
            else {
                lineVo = new LineVo(endX, startX, startY, MAX_LINE_HEIGHT);
            }
            setLineChecked(true);
        }
    }

    public LineVo getLinePoint()
    {
        return lineVo;
    }

    /**
     * Synchronized with the other synchronized draw methods only, not with touch handling or
     * clear(). A null list leaves the overlay untouched; otherwise it is cleared and each point
     * gets a crosshair with its temperature, converted to Fahrenheit when _isCelsius is false and
     * suffixed with the unit from preferences.
     */
    public synchronized void drawCirclePoints(List<CirclePointVo> circlePoints,  boolean _isCelsius) {

        if(circlePoints == null)
            return;

        clear();

        for (CirclePointVo vo : circlePoints)
            addCircleText(_isCelsius == false ? String.format("%.1f %s", convCelsiusToFaherenheit(vo.getTemperature()), I3Preference.getTemperatureUnit()) :
                    String.format("%.1f %s", vo.getTemperature(), I3Preference.getTemperatureUnit()), vo.getPoint().x, vo.getPoint().y);
    }

    public synchronized void drawRectanglePoints(RectangleVo rectangleVo,  boolean _isCelsius)
    {
        if(rectangleVo == null)
            return;

        PointF sPoint = rectangleVo.getStartPoint();
        PointF ePoint = rectangleVo.getEndPoint();

        // Runs before the corner check, so a RectangleVo with a missing corner leaves a blank
        // overlay.
        clear();

        if(sPoint == null || ePoint == null)
            return;

        mCanvas.drawRect(sPoint.x, sPoint.y, ePoint.x, ePoint.y, mPaintFinal);
        float x = ePoint.x;
        // Labels go right of the right edge, starting 1.5 font sizes above the vertical middle.
        // With y from 100 to 300 and font size 48 the baselines are 128, 176 and 224 for avg, max
        // and min.
        float y = sPoint.y + (ePoint.y-sPoint.y)/2 - (float) (1.5 * fontSizePixel);
        String avgText = "";
        String maxText = "";
        String minText = "";

        if (_isCelsius == false){
            avgText = String.format("%.1f %s", convCelsiusToFaherenheit(rectangleVo.getAvg()), I3Preference.getTemperatureUnit());
            maxText = String.format("%.1f %s", convCelsiusToFaherenheit(rectangleVo.getMax()), I3Preference.getTemperatureUnit());
            minText = String.format("%.1f %s", convCelsiusToFaherenheit(rectangleVo.getMin()), I3Preference.getTemperatureUnit());
        } else {
            avgText = String.format("%.1f %s", rectangleVo.getAvg(), I3Preference.getTemperatureUnit());
            maxText = String.format("%.1f %s", rectangleVo.getMax(), I3Preference.getTemperatureUnit());
            minText = String.format("%.1f %s", rectangleVo.getMin(), I3Preference.getTemperatureUnit());
        }

        drawText(avgText, mCanvas, mTextPaint, x, y);
        y+=fontSizePixel*1;
        drawText(maxText, mCanvas, mTextPaint, x, y);
        y+=fontSizePixel*1;
        drawText(minText, mCanvas, mTextPaint, x, y);
    }


    /**
     * Draws only the outline from the stored corners, with no labels, after the same clear and
     * null checks as drawRectanglePoints.
     */
    public synchronized void drawRectangle(RectangleVo rectangleVo){

        if(rectangleVo == null) return;



        PointF sPoint = rectangleVo.getStartPoint();
        PointF ePoint = rectangleVo.getEndPoint();

        clear();

        if(sPoint == null || ePoint == null) return;

        mCanvas.drawRect(sPoint.x, sPoint.y, ePoint.x, ePoint.y, mPaintFinal);

    }

    public synchronized void drawLine(LineVo lineVo,  boolean _isCelsius)
    {
        if(lineVo == null) return;

        clear();

        // The chart is as wide as the line and as tall as the stored height; layout_root is
        // emptied first, so only this chart is rendered.
        int lineWidth = Math.abs(lineVo.getStartX() - lineVo.getEndX());
        int lineHeight = lineVo.getHeight();
        layout_root.removeAllViews();

        LineChartView chartView = new LineChartView(getContext(), lineVo.getTemperatures(), false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lineWidth, lineHeight);

        layout_root.addView(chartView, params);

        // Renders the off-screen container holding the chart to a bitmap; when this gives null,
        // only the cleared overlay is left.
        Bitmap view = TokUtil.createBitmapFromView(getContext(), layout_root);

        if(view != null)
        {
            float  startX = lineVo.getStartX();
            // The chart's top-left sits one chart height above the line, so its bottom edge rests
            // on it: startY 400 with height 300 puts the top at 100.
            float  startY = lineVo.getStartY() - lineHeight;
            float  x = lineVo.getEndX();
            float  y = lineVo.getStartY();

            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.CYAN);

            mCanvas.drawBitmap(view, startX, startY, paint);

            String avgText = "";
            String maxText = "";
            String minText = "";

            if (_isCelsius == false) {
                avgText = String.format("%.1f %s", convCelsiusToFaherenheit(lineVo.getAvg()), I3Preference.getTemperatureUnit());
                maxText = String.format("%.1f %s", convCelsiusToFaherenheit(lineVo.getMax()), I3Preference.getTemperatureUnit());
                minText = String.format("%.1f %s", convCelsiusToFaherenheit(lineVo.getMin()), I3Preference.getTemperatureUnit());
            } else {
                avgText = String.format("%.1f %s", lineVo.getAvg(), I3Preference.getTemperatureUnit());
                maxText = String.format("%.1f %s", lineVo.getMax(), I3Preference.getTemperatureUnit());
                minText = String.format("%.1f %s", lineVo.getMin(), I3Preference.getTemperatureUnit());
            }

            // Labels sit right of the line's end, stacked upward: avg two font sizes above the
            // line, max one above, min on the line's baseline.
            drawText(avgText, mCanvas, mTextPaint, x, y-fontSizePixel*2);
            drawText(maxText, mCanvas, mTextPaint, x, y-fontSizePixel);
            drawText(minText, mCanvas, mTextPaint, x, y);

            mCanvas.drawLine(lineVo.getStartX(), lineVo.getStartY(), lineVo.getEndX(), lineVo.getStartY(), mPaintFinal);

            // The chart's pixels are already drawn into mBitmap, so its bitmap is released here.
            TokUtil.recycleBitmap(view);
        }
        invalidate();
    }


    private void setOvalPoint(PointF start, PointF end)
    {
        // Only the first oval after a clear() is kept, as with the rectangle.
        if(ovalVo==null)
            ovalVo = new OvalVo(start, end);
    }

    public OvalVo getOvalPoints()
    {
        return ovalVo;
    }


    public synchronized void drawOvalPoints(OvalVo ovalVo , boolean _isCelsius){

        if(ovalVo == null) return;
        PointF sPoint = ovalVo.getStartPoint();
        PointF ePoint = ovalVo.getEndPoint();


        clear();

        mCanvas.drawOval(new RectF(sPoint.x, sPoint.y, ePoint.x, ePoint.y), mPaintFinal);

        float x = ePoint.x;
        float y = ePoint.y;
        // Half the height after truncating both y values to int, then integer division. With y
        // 100.7 and 301.2 this is (301-100)/2 = 100, putting the middle label at 201.2, right of
        // the right edge.
        float h = (Math.abs(((int) ePoint.y - (int) sPoint.y)))/2;
        y -= h;
        String avgText = "";
        String maxText = "";
        String minText = "";

        if (_isCelsius == false) {
            avgText = String.format("%.1f %s", convCelsiusToFaherenheit(ovalVo.getAvg()), I3Preference.getTemperatureUnit());
            maxText = String.format("%.1f %s", convCelsiusToFaherenheit(ovalVo.getMax()), I3Preference.getTemperatureUnit());
            minText = String.format("%.1f %s", convCelsiusToFaherenheit(ovalVo.getMin()), I3Preference.getTemperatureUnit());
        } else {
            avgText = String.format("%.1f %s", ovalVo.getAvg(), I3Preference.getTemperatureUnit());
            maxText = String.format("%.1f %s", ovalVo.getMax(), I3Preference.getTemperatureUnit());
            minText = String.format("%.1f %s", ovalVo.getMin(), I3Preference.getTemperatureUnit());
        }

        // Avg goes one font size above the vertical middle, max on it and min one font size below.
        drawText(avgText, mCanvas, mTextPaint, x, y-fontSizePixel);
        drawText(maxText, mCanvas, mTextPaint, x, y);
        drawText(minText, mCanvas, mTextPaint, x, y+fontSizePixel);

        invalidate();
    }

    public int getCurrentMode()
    {
        return mCurrentShape;
    }

    public void setCurrentMode(int mode)
    {
        // Mode 0 also drops stored markers and shapes, but leaves what is already painted on the
        // bitmap.
        mCurrentShape = mode;

        if(mode == 0) {//reset
            if(circlePoints != null) {
                circlePoints.clear();
                circlePoints = null;
            }
            rectangleVo = null;
            lineVo = null;
            ovalVo = null;
        }
    }

    public void drawMinMaxPoints(I3Camera.TemperaturePointClass[] temperatures, boolean _isCelsius)
    {
        // Needs exactly two entries; any other count or null returns before clearing, so the
        // previous overlay stays.
        if(temperatures == null || temperatures.length != 2)
            return;

        clear();

        for (I3Camera.TemperaturePointClass tpc : temperatures)
            addCircleText(_isCelsius == false ? String.format("%.1f %s", convCelsiusToFaherenheit(tpc.getTemperature()), I3Preference.getTemperatureUnit()) :
                    String.format("%.1f %s", tpc.getTemperature(), I3Preference.getTemperatureUnit()), tpc.getPoint().x, tpc.getPoint().y);

        invalidate();
    }

    /**
     * Clears the overlay and draws one crosshair with its temperature label; null leaves the
     * overlay unchanged.
     */
    public void drawMaxPoint(I3Camera.TemperaturePointClass temperatures, boolean _isCelsius)
    {
        if(temperatures == null)
            return;

        clear();

        addCircleText(_isCelsius == false ? String.format("%.1f %s", convCelsiusToFaherenheit(temperatures.getTemperature()), I3Preference.getTemperatureUnit()) :
                String.format("%.1f %s", temperatures.getTemperature(), I3Preference.getTemperatureUnit()), temperatures.getPoint().x, temperatures.getPoint().y);

        invalidate();
    }

    private float[] getRandomData(int count)
    {

        float data[] = {10,12,7,14,15,19,13,2,10,13,13,10,15,14};
        return data;
    }

    /**
     * Later strokes and labels are painted directly into the bitmap given here; clear() swaps it
     * for a blank one once a size is known.
     */
    public void setBackgroundBitmap(Bitmap mThermalImage) {
        mBitmap = mThermalImage;
        mCanvas = new Canvas(mBitmap);
    }

    public void RotateLayout(Context context){
        setBackgroundResource(android.R.color.transparent);
    }
    public void RotateLayout(Context context, AttributeSet attrs){
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected void onFinishInflate() {
        // Pivot at the child's top-left: onMeasure rotates the child about its origin, then
        // translates it back into this view's bounds.
        mChild = getChildAt(0);
        mChild.setPivotX(0);
        mChild.setPivotY(0);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For 90 and 270 the child gets swapped dimensions, so after rotation it covers this view.
        int w = r - l;
        int h = b - t;
        switch (mOrientation) {
            case 0:
            case 180:
                mChild.layout(0, 0, w, h);
                break;
            case 90:
            case 270:
                mChild.layout(0, 0, h, w);
                break;
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 90 and 270 the child is measured with swapped specs and this view takes the swapped
        // size. A 600x400 child makes a 400x600 view; rotating by -90 puts the child above the
        // origin, and translationY 600 brings it back.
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
        setMeasuredDimension(w, h);
        switch (mOrientation) {
            case 0:
                mChild.setTranslationX(0);
                mChild.setTranslationY(0);
                break;
            case 90:
                mChild.setTranslationX(0);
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
        // Rotation is counter-clockwise by the orientation; together with the translations above,
        // the child's top-left lands at the matching corner.
        mChild.setRotation(-mOrientation);
    }
    /**
     * Rotate the contents. {@code degrees} should be one of 0, 90, 180 and 270.
     */
    @Override
    public void setOrientation(int degrees) {
        // Values wrap at full turns, so 450 becomes 90; only a real change triggers requestLayout,
        // which runs onMeasure again and applies the new rotation.
        degrees = degrees % 360;
        if (mOrientation != degrees) {
            mOrientation = degrees;
            requestLayout();
        }
    }

    private double convCelsiusToFaherenheit(double _celsius)
    {
        // 36.5 °C gives 36.5*9/5+32 = 97.7 °F.
        return _celsius * 9.0 / 5.0 + 32;
    }

    private double convFaherenheitToCelsius(double _faherenheit)
    {
        return (_faherenheit - 32) * 5.0 / 9.0;
    }

    private class CircleTextVo {
        int text;
        float x;
        float y;
        public CircleTextVo(int text, float x,float y)
        {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

}
