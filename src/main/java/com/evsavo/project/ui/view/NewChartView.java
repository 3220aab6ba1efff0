/*
 * Plots timed temperature readings as a line chart that can be zoomed and panned, drawn inside one
 * child view that this group sizes and positions. Readings are queued by callers and taken off one
 * at a time by a worker thread every 500 ms. The worker turns each reading into a mark, widens the
 * time and temperature ranges when a reading passes them, and asks the child to redraw. Each
 * redraw rebuilds the axes, grid, tick labels and the pixel position of every mark from the
 * current ranges and zoom factor. Pinch gestures change the zoom factor, drags set scroll offsets,
 * and onLayout applies both by moving and clamping the child.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.RunningPool;
import com.emax.grillpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NewChartView extends ViewGroup implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * One plotted point or axis tick, with its pixel position in the zoomed child's coordinates;
     * readings use time and tempValue, ticks use text.
     */
    private class Mark {
        Point point;
        String text;
        long time;
        int tempValue;

        public Mark() {
            super();
            this.point = new Point();
        }

    }

    /**
     * Consumer side of the reading queue; it is the only code that moves readings into mMarkList,
     * and the only writer of mCurTime.
     */
    private class RunningThread extends Thread {
        public RunningThread() {
            super();
            // Readings given to setTemperatures before this thread is built are moved into the
            // queue in their order, ahead of any later ones.
            if (mTempCache != null) {
                for (TempInfo tempInfo : mTempCache) {
                    mTempQueue.addLast(tempInfo);
                }
                mTempCache = null;
            }
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                if (mNullPath == null) {
                    mNullPath = new Path();
                }
                // The dashed line is rebuilt from scratch on each pass, so it disappears on the
                // first pass that finds a reading.
                mNullPath.reset();

                TempInfo info = null;
                synchronized (mTempQueue) {
                    if (!mTempQueue.isEmpty())
                        info = mTempQueue.removeFirst();
                }
                String temUnit = RunningPool.getInstance().getTempUnit(getContext());
                boolean isCTem = ("C".equals(temUnit));
                if (info != null) {
                    mCurTime = info.getTime();
                    if (isCTem) {
                        // A reading above the ceiling lifts it to 20 degrees above the reading:
                        // with a ceiling of 50, a reading of 57 gives 77.
                        mMaxTempValue = info.getTemp() > mMaxTempValue ? info.getTemp() + TEMP_TRIGGER_VALUE
                                : mMaxTempValue;
                    } else {
                        // In Fahrenheit too the ceiling is on the Celsius scale of the marks, so the
                        // reading's Celsius value lifts it the same way.
                        if (info.getTemp() > mMaxTempValue) {
                            mMaxTempValue = info.getTemp() + TEMP_TRIGGER_VALUE;
                        }
                    }
                    Mark mark = new Mark();
                    mark.tempValue = info.getTemp();
                    mark.time = info.getTime();
                    synchronized (mMarkList) {
                        mMarkList.add(mark);
                    }
                } else {
                    // With no reading this pass, the clock still moves forward so the time window
                    // keeps growing.
                    mCurTime = System.currentTimeMillis();
                    PointF pendinngPoint = new PointF();
                    synchronized (mMarkList) {
                        if (mMarkList.size() == 0) {
                            // No marks yet: the dashed line starts at the origin, halfway up the
                            // temperature axis, both scaled by the zoom factor.
                            pendinngPoint.x = mPointZero.x * mFactor;
                            pendinngPoint.y = mPointZero.y * mFactor - mYLength * mFactor / 2;
                        } else {
                            // Otherwise it starts at the last mark's position, as computed by the
                            // latest redraw under the same lock.
                            pendinngPoint.x = mMarkList.get(mMarkList.size() - 1).point.x;
                            pendinngPoint.y = mMarkList.get(mMarkList.size() - 1).point.y;

                        }
                    }
                    mNullPath.moveTo(pendinngPoint.x, pendinngPoint.y);
                    mNullPath.lineTo(mPointXMax.x * mFactor, pendinngPoint.y);

                }
                // Once time passes the window end, the end moves to 20 s past the current time: a
                // window ending at start+60 s and a reading at start+61 s gives start+81 s.
                mMaxTime = mCurTime > mMaxTime ? mCurTime + TIME_TRIGGER_VALUE
                        : mMaxTime;
                // postInvalidate is used because this runs off the UI thread.
                mDrawBoardView.postInvalidate();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Catching the exception clears the interrupt flag, so without the break the
                    // loop check would never see the interrupt from stop().
                    e.printStackTrace();
                    break;
                }
            }

        }

    }

    /**
     * Which axis the latest finger move mostly followed; onScale uses it to pick which scroll
     * offset and tick count to change.
     */
    private enum ScaleDirection {
        Null, Horizontal, Vertical
    }

    /**
     * Called once, after the first layout has set the chart geometry and started the worker.
     */
    public interface OnInitDoneListener {
        void onInitDone();
    }

    private static final float MAX_SCALE = 3F;

    /**
     * Number of tick intervals on an axis at low, middle and high zoom.
     */
    private static final int FRIST_UNIT = 5;
    private static final int SECOND_UNIT = 8;
    private static final int THRID_UNIT = 10;
    private static final float MIN_SCALE = 1F;
    private final int PAINT_COLOR = getResources().getColor(R.color.color_app_normal);
    private Paint mLinePaint;
    private Path mLinePath = new Path();
    private Paint mTextPaint;
    private Paint mBgPaint;
    private Paint mPointPaint;
    private final SimpleDateFormat mSdf = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private Path mXPath;
    private Path mYPath;
    private Point mPointYMax;
    private Point mPointZero;
    private Point mPointXMax;
    private Path mBgPath;
    private Paint mNullPaint;

    private Path mNullPath = new Path();

    private int mCurX;

    private int mCurY;

    private long mCurTime;

    private ScaleDirection mScaleDirection = ScaleDirection.Null;
    private int mXScroll;
    private int mYScroll;
    private final int POINT_RADIUS = 5;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final int BG_X_INTERVAL = 20;
    private final int BG_Y_INTERVAL = 20;
    private int mXLength;
    private int mYLength;
    private View mDrawBoardView;
    private LinkedList<TempInfo> mTempQueue;
    private List<Mark> mMarkList;
    private RunningThread mRunningThread;

    private List<TempInfo> mTempCache;
    private int mTextSize;
    private boolean mScaling;
    private List<Mark> mXPoints;
    private List<Mark> mYPoints;
    /**
     * Inset in pixels (before zoom) between the origin and the first time tick, and between the
     * top temperature tick and the axis end.
     */
    private int mOffset = 20;
    private Rect mTimeBound;
    private long mMaxTime;
    private long mMinTime;
    private int mMaxTempValue;
    private int mMinTempValue;
    /**
     * Initial window length of 60 s after the start time, and initial temperature range of 50
     * degrees.
     */
    private final int TIME_INIT_INCREASE_VALUE = 60 * 1000;
    private final int TEMP_INIT_INCREASE_VALUE = 50;
    /**
     * Margins added beyond a reading that passes the window end or the temperature ceiling.
     */
    private final int TIME_TRIGGER_VALUE = 20 * 1000;
    private final int TEMP_TRIGGER_VALUE = 20;
    private int mXUnit = FRIST_UNIT;
    private int mYUnit = FRIST_UNIT;
    private float mScale = MIN_SCALE;
    /**
     * Zoom factor applied to every chart coordinate; onScale keeps it equal to mScale.
     */
    private float mFactor = 1;
    private boolean isInit = true;
    private OnInitDoneListener listener;

    public NewChartView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(getContext(), this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        internalInit();

    }

    public NewChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(getContext(), this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        internalInit();
    }

    public void setOnInitDoneListener(OnInitDoneListener initDoneListener) {
        listener = initDoneListener;
    }

    /**
     * Creates the paints now, but puts off geometry, the child view and the worker until the first
     * layout, when the view has a real size.
     */
    private void internalInit() {
        if (mTempQueue == null) {
            mTempQueue = new LinkedList<TempInfo>();
        }
        if (mMarkList == null) {
            mMarkList = new ArrayList<Mark>();
        }
        mLinePaint = new Paint();
        mLinePaint.setDither(true);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Style.STROKE);
        mLinePaint.setStrokeCap(Cap.ROUND);
        mLinePaint.setStrokeJoin(Join.ROUND);
        mLinePaint.setColor(PAINT_COLOR);
        mLinePaint.setStrokeWidth(5);

        mTextPaint = new Paint();
        mTextPaint.setColor(PAINT_COLOR);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setStrokeJoin(Join.ROUND);
        mTextPaint.setStrokeCap(Cap.ROUND);

        mBgPaint = new Paint();
        PathEffect bgEffects = new DashPathEffect(new float[] {
                5, 5, 5, 5
        }, 1);
        mBgPaint.setPathEffect(bgEffects);
        mBgPaint.setColor(getResources().getColor(R.color.bg_divide_line));
        mBgPaint.setStrokeJoin(Join.ROUND);
        mBgPaint.setStrokeCap(Cap.ROUND);
        mBgPaint.setStyle(Style.STROKE);

        mPointPaint = new Paint();
        mPointPaint.setColor(PAINT_COLOR);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setDither(true);
        mPointPaint.setStyle(Style.FILL);
        mPointPaint.setStrokeJoin(Join.ROUND);
        mPointPaint.setStrokeCap(Cap.ROUND);

        mNullPaint = new Paint();
        PathEffect nullEffect = new DashPathEffect(new float[] {
                5f, 5f, 5f, 5f
        }, 5f);
        mNullPaint.setPathEffect(nullEffect);
        mNullPaint.setColor(PAINT_COLOR);
        mNullPaint.setStrokeJoin(Join.ROUND);
        mNullPaint.setStrokeCap(Cap.ROUND);
        mNullPaint.setStyle(Style.STROKE);
        mNullPaint.setStrokeWidth(2);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this setup run only once, on the first layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Geometry for a 1280×720 view: text size 30, x axis 1066 px, y axis 360 px,
                // origin at (127, 480), x axis end at (1193, 480).
                mTextSize = getWidth() * 30 / 1280;
                mXLength = getWidth() * 5 / 6;
                mYLength = getHeight() / 2;
                mPointYMax = new Point((getWidth() - mXLength) / 2 + 20, getHeight() / 6);
                mPointZero = new Point(mPointYMax.x, mPointYMax.y + mYLength);
                mPointXMax = new Point(mPointZero.x + mXLength, mPointZero.y);

                if (mDrawBoardView == null) {
                    mDrawBoardView = new View(getContext()) {
                        protected void onDraw(Canvas canvas) {
                            onDrawBoard(canvas);
                            super.onDraw(canvas);
                        }
                    };
                    // The board must be the only child, as every other method reaches it by
                    // getChildAt(0).
                    removeAllViews();
                    addView(mDrawBoardView, getWidth(), getHeight());
                }
                // Triggers onMeasure and onLayout so the new child gets its zoomed size and
                // position.
                requestLayout();
                if (mRunningThread == null) {
                    mRunningThread = new RunningThread();
                    mRunningThread.start();
                }
                if (listener != null)
                    listener.onInitDone();
            }
        });
    }

    /**
     * Draws in this order: grid, axes, reading line, dashed waiting line, then tick dots and
     * labels, so later items paint over earlier ones.
     */
    private void onDrawBoard(Canvas canvas) {
        // Ticks are rebuilt first because the zoom factor and ranges may have changed since the
        // last draw.
        setupAxes();
        if (mXPath == null) {
            mXPath = new Path();
        }
        mXPath.reset();
        if (mYPath == null) {
            mYPath = new Path();
        }
        mYPath.reset();
        if (mBgPath == null) {
            mBgPath = new Path();
        }
        mBgPath.reset();
        int xNumber = (int) ((mPointXMax.x * mFactor - mPointZero.x * mFactor) / BG_X_INTERVAL);
        int yNumber = (int) ((mPointZero.y * mFactor - mPointYMax.y * mFactor) / BG_Y_INTERVAL);
        for (int i = 1; i < xNumber; i++) {
            Path path = new Path();
            path.moveTo(mPointZero.x * mFactor + (i * BG_X_INTERVAL), mPointZero.y * mFactor);
            path.lineTo(mPointYMax.x * mFactor + (i * BG_X_INTERVAL), mPointYMax.y * mFactor);
            mBgPath.addPath(path);
        }
        for (int i = 1; i < yNumber; i++) {
            Path path = new Path();
            path.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor - (i * BG_Y_INTERVAL));
            path.lineTo(mPointXMax.x * mFactor, mPointXMax.y * mFactor - (i * BG_Y_INTERVAL));
            mBgPath.addPath(path);
        }
        canvas.drawPath(mBgPath, mBgPaint);
        mXPath.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor);
        mXPath.lineTo(mPointXMax.x * mFactor, mPointXMax.y * mFactor);

        mYPath.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor);
        mYPath.lineTo(mPointYMax.x * mFactor, mPointYMax.y * mFactor);
        canvas.drawPath(mXPath, mLinePaint);
        canvas.drawPath(mYPath, mLinePaint);
        if (mLinePath == null) {
            mLinePath = new Path();
        }
        mLinePath.reset();
        // Positions are written under the lock because the worker reads the last mark's point to
        // start the dashed line.
        synchronized (mMarkList) {
            for (int i = 0; i < mMarkList.size(); i++) {
                float density;
                if (mMaxTime == mMinTime) {
                    density = 1;
                } else {
                    // Pixels per whole second of the window, over the length the time labels span.
                    // For 1026 px over 60 s at zoom 1, that is 17.1 px/s. Milliseconds are
                    // truncated to seconds before scaling.
                    density = (float) (mXLength - 2 * mOffset) * mFactor / ((mMaxTime - mMinTime) / 1000);
                }
                float densityY;
                if (mMinTempValue == mMaxTempValue) {
                    densityY = 1;
                } else {
                    // Pixels per degree, over the length the temperature labels span. For 340 px
                    // over 0 to 50, that is 6.8.
                    densityY = (float) (mYLength - mOffset) * mFactor / (mMaxTempValue - mMinTempValue);
                }
                Mark mark = mMarkList.get(i);
                // A mark 30 s after the start at 17.1 px/s sits 20 + 513 px right of the origin;
                // at 25 degrees with 6.8 px per degree it sits 170 px above the origin.
                mark.point.x = (int) (mPointZero.x * mFactor + mOffset * mFactor
                        + ((mark.time - mMinTime) / 1000) * density);
                mark.point.y = (int) (mPointZero.y * mFactor - (mark.tempValue - mMinTempValue) * densityY);

                // The first mark only moves the pen, so the line begins at a reading and not at
                // the origin.
                if (i == 0) {
                    mLinePath.moveTo(mark.point.x, mark.point.y);
                } else {
                    mLinePath.lineTo(mark.point.x, mark.point.y);
                }
            }
        }
        // 绘制线
        canvas.drawPath(mLinePath, mLinePaint);
        if (mNullPath == null) {
            mNullPath = new Path();
        }
        // 绘制等待数据时的虚线
        canvas.drawPath(mNullPath, mNullPaint);
        mTextPaint.setTextSize(mTextSize);
        if (mXPoints != null) {
            for (Mark mark : mXPoints) {
                canvas.drawCircle(mark.point.x, mark.point.y, POINT_RADIUS, mPointPaint);
                if (mTimeBound == null) {
                    mTimeBound = new Rect();
                }
                mTextPaint.getTextBounds(mark.text, 0, mark.text.length(), mTimeBound);
                // Time labels are centred under their tick, two text heights below the axis.
                canvas.drawText(mark.text, mark.point.x - mTimeBound.width() / 2, mark.point.y + mTimeBound.height()
                        * 2, mTextPaint);
            }
        }
        if (mYPoints != null) {
            for (Mark mark : mYPoints) {
                canvas.drawCircle(mark.point.x, mark.point.y, POINT_RADIUS, mPointPaint);
                // Reuses the bounds rectangle made in the time-label loop, which always runs first
                // since setupAxes always fills mXPoints.
                mTextPaint.getTextBounds(mark.text, 0, mark.text.length(), mTimeBound);
                // Temperature labels sit one and a half text widths left of their tick, centred on
                // it vertically.
                canvas.drawText(mark.text, mark.point.x - mTimeBound.width() * 3 / 2, mark.point.y
                        + mTimeBound.height() / 2, mTextPaint);
            }
        }
    }

    /**
     * Sets the time window to start at the given time and end 60 s later; both ends are in
     * milliseconds.
     */
    public void setStartTime(long startTime) {
        mMinTime = startTime;
        mMaxTime = startTime + TIME_INIT_INCREASE_VALUE;
    }

    /**
     * Readings are drawn at most two per second, as the worker takes one per 500 ms pass.
     */
    public void setTemperature(TempInfo info) {
        synchronized (mTempQueue) {
            mTempQueue.addLast(info);
        }
    }

    /**
     * Only read when the worker thread is constructed, during the first layout.
     */
    public void setTemperatures(List<TempInfo> tempInfos) {
        mTempCache = tempInfos;
    }

    /**
     * Stops the worker and empties the chart; the time and temperature ranges keep their values.
     */
    public void stop() {
        if (mRunningThread != null) {
            mRunningThread.interrupt();
            mRunningThread = null;
        }
        synchronized (mMarkList) {
            mMarkList.clear();
        }
        mLinePath.reset();
        mNullPath.reset();
    }

    // 处理横纵坐标
    private void setupAxes() {
        if (mXPoints == null) {
            mXPoints = new ArrayList<Mark>();
        }
        mXPoints.clear();
        // Time ticks span the axis minus the inset at both ends: at zoom 1, 1026 px in 5 intervals
        // gives 205 px steps, and a 60 s window gives labels 12 s apart.
        int realXLength = (int) (mXLength * mFactor - 2 * mOffset * mFactor);
        int pointIntervalX = realXLength / mXUnit;
        int dx = (int) ((mMaxTime - mMinTime) / mXUnit);
        for (int i = 0; i < mXUnit + 1; i++) {
            Mark mark = new Mark();
            mark.point.x = (int) (mPointZero.x * mFactor + mOffset * mFactor + i * pointIntervalX);
            mark.point.y = (int) (mPointZero.y * mFactor);
            mark.text = mSdf.format(new Date(mMinTime + i * dx));
            mXPoints.add(mark);
        }
        // On the first draw only, the temperature range is set to 0 to 50, or higher when a
        // reading has already lifted the ceiling.
        if (isInit) {
            mMinTempValue = 0;
            isInit = false;
            mMaxTempValue = Math.max(mMaxTempValue, mMinTempValue + TEMP_INIT_INCREASE_VALUE);
        }
        if (mYPoints == null) {
            mYPoints = new ArrayList<Mark>();
        }
        mYPoints.clear();
        // Temperature ticks span the axis minus one inset, 340 px at zoom 1, so 5 intervals are 68
        // px apart; this matches the per-degree scale used for the marks.
        int realYLength = (int) (mYLength * mFactor - mOffset * mFactor);
        float pointIntervalY = (float) realYLength / mYUnit;
        // Step in degrees, each label rounded. For 0 to 50 in 5 intervals the labels read 0, 10,
        // ... 50.
        final float dy = (float) (mMaxTempValue - mMinTempValue) / mYUnit;
        for (int i = 0; i < mYUnit + 1; i++) {
            Mark mark = new Mark();
            mark.point.x = (int) (mPointZero.x * mFactor);
            mark.point.y = (int) (mPointZero.y * mFactor - i * pointIntervalY);
            mark.text = Math.round(mMinTempValue + i * dy) + "°C";
            mYPoints.add(mark);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tracks which axis the finger moved along most between two moves, so a following pinch
        // knows which way to zoom.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mCurX = (int) event.getX();
                mCurY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int xDis = (int) Math.abs(event.getX() - mCurX);
                int yDis = (int) Math.abs(event.getY() - mCurY);
                if (xDis > yDis) {
                    mScaleDirection = ScaleDirection.Horizontal;
                } else {
                    mScaleDirection = ScaleDirection.Vertical;
                }
                mCurX = (int) event.getX();
                mCurY = (int) event.getY();

                break;
            default:
                break;
        }

        // The scale detector always sees the event, but the pan detector is skipped during a pinch
        // so the two gestures do not mix.
        mScaleGestureDetector.onTouchEvent(event);
        if (!mScaling) {
            mGestureDetector.onTouchEvent(event);
        }
        // Layout is asked for on every event so onLayout applies whatever scroll offsets the
        // detectors set.
        requestLayout();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A pinch with no move event yet has no direction and is ignored.
        if (mScaleDirection == ScaleDirection.Null) {
            return true;
        }
        float oldScale = mScale;
        // Zoom is kept between 1 and 3: a scale of 1.2 times a pinch factor of 1.5 gives 1.8, and
        // the relative change is 1.5.
        mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
        float factor = mScale / oldScale;
        mFactor = mScale;
        Log.d("bbq", "factor:" + mFactor);
        View v = getChildAt(0);
        if (v != null) {
            if (mScaleDirection == ScaleDirection.Horizontal) {
                // Shifts the child so the content under the pinch focus stays in place: a focus
                // 400 px into the child with a relative change of 1.5 scrolls it 200 px left.
                int focusX = (int) detector.getFocusX() - (v.getLeft() + mXScroll);
                mXScroll += focusX - focusX * factor;
                // Tick count by zoom: 5 up to 1.5, 8 above 1.5 up to 2, and 10 above 2.
                if (mScale >= 1 && mScale <= 1.5) {
                    mXUnit = FRIST_UNIT;
                } else if (mScale >= 1.5 && mScale <= 2) {
                    mXUnit = SECOND_UNIT;
                } else if (mScale >= 2) {
                    mXUnit = THRID_UNIT;
                } else {
                    mXUnit = THRID_UNIT;
                }

            } else if (mScaleDirection == ScaleDirection.Vertical) {
                int focusY = (int) detector.getFocusY() - (v.getTop() + mYScroll);
                mYScroll += focusY - focusY * factor;
                if (mScale >= 1 && mScale <= 1.5) {
                    mYUnit = FRIST_UNIT;
                } else if (mScale >= 1.5 && mScale <= 2) {
                    mYUnit = SECOND_UNIT;
                } else if (mScale >= 2) {
                    mYUnit = THRID_UNIT;
                } else {
                    mYUnit = FRIST_UNIT;
                }

            }
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Clears pending pan offsets so only the focus shift from this pinch is applied.
        mScaling = true;
        mYScroll = 0;
        mXScroll = 0;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
        // The next pinch must wait for a new move to pick its axis.
        mScaleDirection = ScaleDirection.Null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mScaling) {
            mXScroll -= distanceX;
            mYScroll -= distanceY;
            requestLayout();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        if (child != null) {
            // The child is measured at the view's size times the zoom: 1280×720 at zoom 1.8 gives
            // 2304×1296.
            child.measure(MeasureSpec.makeMeasureSpec((int) (getWidth() * mScale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (getHeight() * mScale), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            // The child's left and top edges are kept at or left of and above the view's own
            // edges.
            int newLeft = child.getLeft() + mXScroll >= 0 ? 0 : child.getLeft() + mXScroll;
            int newTop = child.getTop() + mYScroll >= 0 ? 0 : child.getTop() + mYScroll;
            int newRight = newLeft + child.getMeasuredWidth();
            int newBottom = newTop + child.getMeasuredHeight();
            // The right and bottom edges are kept at or past the view's edges: a 2304 px child
            // moved to left -1100 would end at 1204, so it is pulled back to left -1024, right
            // 1280.
            if (newRight < getWidth()) {
                newRight = getWidth();
                newLeft = newRight - child.getMeasuredWidth();
            }
            if (newBottom < getHeight()) {
                newBottom = getHeight();
                newTop = newBottom - child.getMeasuredHeight();
            }
            // Offsets are cleared once applied, so each scroll moves the child only once.
            mYScroll = 0;
            mXScroll = 0;
            child.layout(newLeft, newTop, newRight, newBottom);
            invalidate();
        }
    }
}
