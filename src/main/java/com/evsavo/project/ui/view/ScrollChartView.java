/*
 * Draws a live temperature-over-time line chart that the user can drag to pan and pinch to zoom,
 * with each axis handled separately. setTemperatures resets the series and its start time,
 * setTemperature appends one sample, and both widen the lowTemp..maxTemp range and then recompute
 * the vertical span and zoom limits through calFullTemp. draw shifts the canvas by the scroll
 * offsets for the curve, then paints the Y and X axes in view coordinates over black margins that
 * cover any curve scrolled beneath them. drawLine schedules another redraw every half second, so
 * the time axis keeps advancing.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.RunningPool;
import com.emax.grillpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Scrollable and scalable temperature chart
 * */
public class ScrollChartView extends View implements OnGestureListener,OnScaleGestureListener {

	/** 手势识别 */
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;

	/**
	 * Zoom factors per axis: the content spans viewWidth*xscale by viewHeigth*yscale, and the
	 * clamp methods keep each factor within its min and max.
	 */
	private float xscale = 1f;
	private float yscale = 1f;

	/**
	 * Margins in pixels around the plot area, reserved for the Y labels on the left and the X
	 * labels at the bottom.
	 */
	private int leftOffset = 60;
	private int rightOffset = 20;
	private int topOffset = 0;
	private int bottomOffset = 60;

	private final int PAINT_COLOR = getResources().getColor(R.color.color_app_normal);

	private Paint coordPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint pathPaint = new Paint();
	private Paint nullPathPaint = new Paint();
	private Paint bgdashlinePaint = new Paint();
	private Paint bgPaint = new Paint();

	/**
	 * Pan offsets applied as a canvas translation; the scroll methods keep them at or below zero,
	 * so content only moves left or up.
	 */
	private float scrollX = 0;
	private float scrollY = 0;

	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Number of degrees the unzoomed view height represents, recomputed by calFullTemp as maxTemp
	 * - lowTemp + 2*tempMore.
	 */
	private int fullTemp = 10;

	private float maxXScale = 3f;
	private float minXScale = 1f;
	private float maxYScale = 3f;
	private float minYScale = 1f;

	private List<TempInfo> data = new ArrayList<TempInfo>();

	/**
	 * Padding in degrees added below and above the samples when the range is widened.
	 */
	private final int tempMore = 2;
	private long startTime = 0;
	private int lowTemp = 0;
	private int maxTemp = 10;

	private boolean isCTem = true;
	
	private boolean init = false;
	
	private int viewWidth = 0;
	private int viewHeigth = 0;
	
	private boolean isScaling = false;
	private final float INIT = -1;
	private final int SCALETYPE_NONE = 0;
	private final int SCALETYPE_X_ADD = 1;
	private final int SCALETYPE_Y_ADD = 2;
	private final int SCALETYPE_X_LOW = 3;
	private final int SCALETYPE_Y_LOW = 4;
	/**
	 * Locks a pinch to one axis and one direction after its first scale event; onScaleEnd resets
	 * it to SCALETYPE_NONE.
	 */
	private int scaleType = SCALETYPE_NONE;

	public ScrollChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public ScrollChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ScrollChartView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {

		mGestureDetector = new GestureDetector(getContext(), this);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);

		coordPaint.setAntiAlias(true);
		coordPaint.setColor(PAINT_COLOR);
		coordPaint.setStrokeWidth(5f);

		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.BLACK);

		pathPaint.setAntiAlias(true);
		pathPaint.setColor(PAINT_COLOR);

		bgdashlinePaint.setAntiAlias(true);
		bgdashlinePaint.setColor(PAINT_COLOR);
		// Dashes of 5 px on and 5 px off, with the pattern started 1 px in.
		PathEffect bgEffects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		bgdashlinePaint.setPathEffect(bgEffects);
		bgdashlinePaint.setStyle(Style.STROKE);

		textPaint.setAntiAlias(true);
		textPaint.setColor(PAINT_COLOR);
		textPaint.setTextSize(16);

		nullPathPaint.setAntiAlias(true);
		nullPathPaint.setColor(PAINT_COLOR);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		nullPathPaint.setPathEffect(effects);
		nullPathPaint.setStyle(Style.STROKE);

		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setDither(true);
		pathPaint.setAntiAlias(true);
		pathPaint.setStyle(Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeWidth(3);
	}

	/**
	 * The translation is undone before the axes are drawn so they stay fixed while the curve
	 * scrolls, and they are drawn after the curve so their black backgrounds hide it.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// 画数据图
		canvas.translate(scrollX, scrollY);

		// 画线
		drawLine(canvas);

		// 画坐标线
		canvas.translate(-scrollX, -scrollY);

		// 画Y坐标
		drawYcoord(canvas);

		// 画X坐标
		drawXcoord(canvas);
	}

	private void drawXcoord(Canvas canvas) {
		canvas.drawLine(leftOffset, viewHeigth - bottomOffset, viewWidth - rightOffset, viewHeigth
				- bottomOffset, coordPaint);
		
		// 改变X坐标背景色
		canvas.drawRect(0, viewHeigth - bottomOffset, viewWidth, viewHeigth, bgPaint);
		
		// Labels spread the elapsed seconds evenly: with 120 s elapsed and xscale 1, size is 4 and
		// offset is 30, giving labels at start, +30 s, +60 s and +90 s.
		long now = System.currentTimeMillis();
		int sec = (int) ((now - startTime)/1000);
		int size = Math.max(4, (int) (4 * xscale)); 
		int offset = (sec) / size;
		
		int i = 0;
		for (i = 0; i < size; i++) {
			long time = startTime + i * offset*1000;
			String text = format.format(new Date(time));
			canvas.drawText(text,
					getTimeTextX(i, size) - textPaint.measureText(text) / 2+5,
					viewHeigth - bottomOffset + (textPaint.descent() - textPaint.ascent()),
					textPaint);
		}

		// The current time is right-aligned to the scrolled end of the content width.
		String text = format.format(new Date(now));
		float scaleWidth = viewWidth * xscale;
		canvas.drawText(text, scrollX + scaleWidth + leftOffset - textPaint.measureText(text),
				viewHeigth - bottomOffset + (textPaint.descent() - textPaint.ascent()), textPaint);

		// 画虚线用来表示时间分隔
		int linesize = Math.max(12, (int) (12 * xscale)); 
		for (i = 0; i <= linesize; i++) {
			if (i == 0) { continue; }
			float x = getTimeTextX(i , linesize);
			if (x < leftOffset) { continue; }
			Path path = new Path();
			path.moveTo(x, topOffset);
			path.lineTo(x, viewHeigth - bottomOffset);
			canvas.drawPath(path, bgdashlinePaint);
		}
	}
	
	/**
	 * Splits the zoomed content width into size equal slots and returns the screen x of slot i,
	 * shifted by the horizontal scroll.
	 */
	private float getTimeTextX(int i,int size){
		float scaleWidth = viewWidth * xscale;
		float width = scaleWidth / size;
		return scrollX + i * width + leftOffset;
	}

	private void drawYcoord(Canvas canvas) {
		canvas.drawLine(leftOffset, topOffset, leftOffset, viewHeigth - bottomOffset, coordPaint);

		// 改变Y坐标背景色
		canvas.drawRect(0, 0, leftOffset, viewHeigth, bgPaint);

		// Label step in degrees, aiming at about ten labels divided further by the Y zoom; for
		// lowTemp 20, maxTemp 80 and yscale 1 the step is 6, and Math.max keeps it at least 1 so
		// the loop advances.
		int offset = Math.max(1, (int) ((maxTemp - lowTemp) / (10 * yscale)));

		// Labels run 2*tempMore past maxTemp to cover the top padding included in fullTemp, and
		// scrollY is added because the canvas is not translated here.
		for (int i = lowTemp; i < maxTemp + tempMore * 2; i+=offset) {
			float y = getTempTextY(i) + scrollY;
			// 画虚线用来表示格数
			if (i != lowTemp) {
				Path path = new Path();
				path.moveTo(leftOffset, y);
				path.lineTo(viewWidth - rightOffset, y);
				canvas.drawPath(path, bgdashlinePaint);
			}
			String text = i + (isCTem ? "°C" : "°F");
			canvas.drawText(text, leftOffset - textPaint.measureText(text) - 5, y, textPaint);
		}
	}

	private void drawLine(Canvas canvas) {
		float scaleWidth = viewWidth * xscale;
		float scaleHeight = viewHeigth * yscale;
		if (data.size() >= 2) {
			Path linePath = new Path();

			// The time axis covers at least 30 seconds, so a young series is not stretched across
			// the whole width.
			int timesize = Math.max(30, (int) ((System.currentTimeMillis() - startTime)/1000)) ;//至少30秒
			float width = scaleWidth / timesize;
			float hight = scaleHeight / fullTemp;

			float x = 0;
			float y = 0;
			for (int i = 0; i < data.size(); i++) {
				TempInfo info = data.get(i);
				// Seconds since startTime scaled to pixels; a sample 45 s in, with 300 s elapsed
				// and scaleWidth 1000, lands at 150 + leftOffset.
				x = (info.getTime() - startTime)/1000 * width + leftOffset;
				// Higher temperatures give smaller y; lowTemp maps to scaleHeight - bottomOffset,
				// the same mapping getTempTextY uses.
				y = scaleHeight - bottomOffset
						- (int) (((isCTem ? info.getTemp() : info.getFtemp() ) - lowTemp) * hight);
				if (i == 0) {
					linePath.moveTo(x, y);
				} else {
					linePath.lineTo(x, y);
				}
			}

			canvas.drawPath(linePath, pathPaint);

			// Continues a dashed line from the last sample to the right edge of the content at the
			// last temperature.
			Path dashlinePath = new Path();
			dashlinePath.moveTo(x, y);
			dashlinePath.lineTo(scaleWidth, y);
			canvas.drawPath(dashlinePath, nullPathPaint);
		} else {
			// 数据不足时画出中间虚线和刻度
			Path dashlinePath = new Path();
			// With fewer than two samples, a dashed line is drawn at mid-height instead. The canvas
			// is already translated by the scroll.
			int y = (int) (topOffset + (scaleHeight - topOffset - bottomOffset) / 2);
			dashlinePath.moveTo(leftOffset, y);
			dashlinePath.lineTo(scaleWidth - rightOffset, y);
			canvas.drawPath(dashlinePath, nullPathPaint);
			
			// With no curve, the grid and labels are also drawn here in translated coordinates, so
			// they scroll with the content.
			int offset = Math.max(1, (int) ((maxTemp - lowTemp) / (10 * yscale)));
			for (int i = lowTemp; i < maxTemp ; i+=offset) {
				float yy = getTempTextY(i);
				// 画虚线用来表示格数
				if (i != lowTemp) {
					Path path = new Path();
					path.moveTo(leftOffset, yy);
					path.lineTo(viewWidth - rightOffset, yy);
					canvas.drawPath(path, bgdashlinePaint);
				}
				String text = i + (isCTem ? "°C" : "°F");
				canvas.drawText(text, leftOffset - textPaint.measureText(text) - 5, yy, textPaint);
			}
		}
		
		//半秒刷新一次曲线
		postInvalidateDelayed(500);
	}


	/**
	 * Maps a temperature to y in unscrolled content coordinates, using the same scale as the
	 * curve.
	 */
	private float getTempTextY(int temp){
		float scaleHeight = viewHeigth * yscale;
		float hight = scaleHeight / fullTemp;
		return scaleHeight - bottomOffset - (int) ((temp - lowTemp) * hight);
	}
	
	
	/**
	 * 添加一个温度数据
	 * */
	public void setTemperature(TempInfo tempinfo){
		// The first sample goes through setTemperatures so startTime, the unit and the initial
		// range are set up.
		if(data.size()==0){
			List<TempInfo> temps = new ArrayList<TempInfo>();
			temps.add(tempinfo);
			setTemperatures(temps);
		}else{
			data.add(tempinfo);
			// Here the range only widens, by tempMore past the new value, and never shrinks.
			this.lowTemp = Math.min(this.lowTemp, (isCTem ? tempinfo.getTemp() : tempinfo.getFtemp()) - tempMore);
			this.maxTemp = Math.max(this.maxTemp, (isCTem ? tempinfo.getTemp() : tempinfo.getFtemp()) + tempMore);
			
			//换算
			calFullTemp();
		}
	}
	
	/**
	 * For lowTemp 18 and maxTemp 42, fullTemp is 28 and maxYScale 2.8, so full zoom shows about
	 * ten degrees per view height; maxXScale grows by one per minute since startTime, with 3 as
	 * the floor.
	 */
	private void calFullTemp() {
		fullTemp = maxTemp - lowTemp + tempMore * 2;
		
		maxYScale = fullTemp/10f;
		
		// 每分钟一个缩放单位，最小为3
		float minutes = (System.currentTimeMillis()-startTime)/1000/60f;
		maxXScale = Math.max(3f,minutes);
	}

	/**
	 * 设置温度
	 * */
	public void setTemperatures(List<TempInfo> tempInfos) {
		data.clear();
		// startTime defaults to now and is replaced by the first sample's time, so x positions are
		// measured from that sample.
		startTime = System.currentTimeMillis();
		
		// The unit is read again on each reset, so a change in setting takes effect here.
		isCTem = "C".equals(RunningPool.getInstance().getTempUnit(getContext()));

		// A null or empty list leaves data empty and the previous range as it was.
		if (tempInfos != null && tempInfos.size() > 0) {
			data.addAll(tempInfos);
			startTime = tempInfos.get(0).getTime();

			TempInfo info = null;
			for (int i = 0; i < data.size(); i++) {
				info = data.get(i);
				if (i == 0) {
					if (isCTem) {
						// The first sample puts lowTemp tempMore below itself and maxTemp at its
						// own value; later samples widen both by tempMore beyond each value.
						this.lowTemp = isCTem ? info.getTemp() - tempMore : info.getFtemp()- tempMore;
						this.maxTemp = lowTemp + tempMore;
					}else{
						this.lowTemp = isCTem ? info.getTemp() - tempMore : info.getFtemp() - tempMore;
						this.maxTemp = lowTemp + tempMore;
					}
					continue;
				}
				
				this.lowTemp = Math.min(this.lowTemp, isCTem ? info.getTemp() - tempMore : info.getFtemp() - tempMore);
				this.maxTemp = Math.max(this.maxTemp, isCTem ? info.getTemp() + tempMore : info.getFtemp() + tempMore);
			}

			//换算
			calFullTemp();
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Width is captured on the first measure, or while still zero, and then kept; height is
		// refreshed on each measure.
		if(!init || viewWidth == 0){
			init = true;
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		viewHeigth = MeasureSpec.getSize(heightMeasureSpec);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees each event, and the gesture detector is skipped during a pinch
		// so a zoom does not also pan.
		mScaleGestureDetector.onTouchEvent(event);
		if (!isScaling) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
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
		// A drag moves only the axis with the larger component, so panning never goes diagonal.
		if(Math.abs(distanceX)>=Math.abs(distanceY)){
			scrollXC(distanceX);
		}else{
			scrollYC(distanceY);
		}
		this.invalidate();
		return true;
	}

	/**
	 * Keeps scrollX between viewWidth - viewWidth*xscale and 0; with viewWidth 500 and xscale 2 it
	 * stays within -500..0.
	 */
	private void scrollXC(float distanceX) {
		scrollX -= distanceX;
		if (scrollX > 0) {
			scrollX = 0;
		}

		float scaleWidth = viewWidth* xscale;
		if (scrollX + scaleWidth < viewWidth) {
			scrollX = viewWidth - scaleWidth;
		}
	}

	private void scrollYC(float distanceY) {
		// Same clamp for Y, measured on the plot height without the margins, so at yscale 1
		// vertical scrolling is pinned to 0.
		float scaleHeight = (viewHeigth - topOffset - bottomOffset)* yscale;
		scrollY -= distanceY;
		if (scrollY > 0) {
			scrollY = 0;
		}

		if (scrollY < - scaleHeight
				+ (viewHeigth - topOffset - bottomOffset)) {
			scrollY = - scaleHeight
					+ (viewHeigth - topOffset - bottomOffset);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		
		// The first scale event of a pinch only picks the axis and direction from whichever span
		// changed more; later events step that factor by 0.05 until the pinch ends, whatever the
		// fingers do.
		switch (scaleType) {
		case SCALETYPE_X_ADD:
			xscale += 0.05f;
			clampXScale();
			break;
		case SCALETYPE_Y_ADD:
			yscale += 0.05f;
			clampYScale();
			break;
		case SCALETYPE_X_LOW:
			xscale -= 0.05f;
			clampXScale();
			break;
		case SCALETYPE_Y_LOW:
			yscale -= 0.05f;
			clampYScale();
			break;
		default:
			//与上一次的比例
			float xs =detector.getCurrentSpanX() / detector.getPreviousSpanX();
			float ys =detector.getCurrentSpanY() / detector.getPreviousSpanY();
			float factor = detector.getScaleFactor();
			if (factor > 1) {
				if ((xs - 1) >= (ys - 1)) {
					scaleType = SCALETYPE_X_ADD;
				} else {
					scaleType = SCALETYPE_Y_ADD;
				}
			} else if (factor < 1) {
				if ((1 - xs) >= (1 - ys)) {
					scaleType = SCALETYPE_X_LOW;
				} else {
					scaleType = SCALETYPE_Y_LOW;
				}
			}
			break;
		}
		
		invalidate();
		
		return true;
	}
	
	private void clampXScale(){
		if (xscale > maxXScale) {
			xscale = maxXScale;
		}else if(xscale < minXScale){
			xscale = minXScale;
		}
		// Re-clamps the scroll to the new content width so zooming out leaves no empty gap at the
		// right.
		scrollXC(0);
	}
	
	private void clampYScale(){
		if (yscale > maxYScale) {
			yscale = maxYScale;
		}else if(yscale < minYScale){
			yscale = minYScale;
		}
		// Re-clamps the vertical scroll to the new content height for the same reason.
		scrollYC(0);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		isScaling = true;
		return true;
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		isScaling = false;
		scaleType = SCALETYPE_NONE;
	}

}
