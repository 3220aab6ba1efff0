/*
 * Plots a temperature-over-time line on a black background, with a dashed grid, min/max
 * temperature labels and start/end time labels. The axis geometry is set once, in a one-shot
 * global layout callback, which also enables drawing and notifies the OnInitDoneListener.
 * setTemperatures rebuilds the point list and path from a batch and starts a background
 * DrawThread; setTemperature only queues a sample for that thread. Every 500 ms the thread takes
 * at most one queued sample, rescales every point to the current time and temperature range, and
 * posts a redraw. onDraw paints the data paths under the same lock on mListPoint, and stop ends
 * the thread and clears the points.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.TemperatureUtils;
import com.emax.grillpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ChartView extends View {
	/**
	 * Called once, after the first layout has set the axis geometry; setTemperatures and
	 * DrawThread both read that geometry.
	 */
	public interface OnInitDoneListener{
		void onInitDone();
	}
	/**
	 * Read through getResources() during field initialisation, so it is ready before init() builds
	 * the paints that use it.
	 */
	private final int PAINT_COLOR =getResources().getColor(R.color.color_app_normal) ;
	/**
	 * One plotted sample: temperature as given by TempInfo (converted only when plotting), time in
	 * milliseconds, and point holding its last computed pixel position, recomputed on every
	 * DrawThread tick.
	 */
	private class Mark{
		Point point=new Point(); 
		int temperature;
		long time;
	}
	private Point mYEndPoint;
	private  Point mStartPoint;
	private Point mXEndPoint;
	private int mXLength;
	private int mYLength;
	private Paint mPaint;
	private Paint mNullPaint;
	private Paint mTextPaint;
	private Paint mBgPaint;
	private Rect mMaxBound;
	private Rect mMinBound;
	/**
	 * Running extremes over all samples seen since construction; neither stop() nor
	 * setTemperatures resets them, so the vertical scale only widens.
	 */
	private int mMaxTemperature;
	private int mMinTemperature;
	/**
	 * Guarded by synchronizing on itself; the same lock is held while mPointPath and mNullPath are
	 * rebuilt or drawn.
	 */
	private List<Mark> mListPoint;
	private SimpleDateFormat mSdf;
	/**
	 * Samples handed in by setTemperature and waiting for DrawThread; guarded by synchronizing on
	 * itself.
	 */
	private LinkedList<TempInfo> mTempQueue;
	private float yUniform;
	/**
	 * Set only after the layout callback has computed the axis points; until then onDraw skips
	 * drawXY, because those points are still null.
	 */
	private boolean isCanDraw ;
	private Path mXPath;
	private Path mYPath;
	private Path mBGPath;
	private Path mPointPath;
	private Path mNullPath;
	private DrawThread mDrawThread;
	private OnInitDoneListener listener;
	/**
	 * Left end of the X axis in milliseconds; every x position is a count of whole seconds since
	 * this time.
	 */
	private long mStartTime;
	/**
	 * Right end of the X axis: the newest sample's time, or the current clock when DrawThread
	 * finds no queued sample.
	 */
	private long mCurTime;
	private int textPaintSize;
	public ChartView(Context context) {
		super(context);
		init();
	}
	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Makes the first sample ever seen seed both mMinTemperature and mMaxTemperature instead of
	 * being compared with them.
	 */
	private boolean isFirst=true;
	private void init()
	{
		mListPoint=new ArrayList<Mark>();
		mSdf=new SimpleDateFormat("HH:mm:ss",Locale.US);
		
		mTempQueue=new LinkedList<TempInfo>();
		mPointPath=new Path();
		mNullPath=new Path();
		mPaint=new Paint();
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(PAINT_COLOR);
		mPaint.setStrokeWidth(5);
		
		mTextPaint=new Paint();
		mTextPaint.setColor(PAINT_COLOR);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setDither(true);
		mTextPaint.setStrokeJoin(Paint.Join.ROUND);
		mTextPaint.setStrokeCap(Paint.Cap.ROUND);
		
		// 背景虚线
		mBgPaint=new Paint();
		PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
		mBgPaint.setPathEffect(effects);
		mBgPaint.setColor(getResources().getColor(R.color.bg_divide_line));
		mBgPaint.setStrokeJoin(Paint.Join.ROUND);
		mBgPaint.setStrokeCap(Paint.Cap.ROUND);
		mBgPaint.setStyle(Paint.Style.STROKE);
		
		mNullPaint=new Paint();
		PathEffect nullEffect = new DashPathEffect(new float[]{5,5,5,5},5);
		mNullPaint.setPathEffect(nullEffect);
		mNullPaint.setColor(PAINT_COLOR);
		mNullPaint.setStrokeJoin(Paint.Join.ROUND);
		mNullPaint.setStrokeCap(Paint.Cap.ROUND);
		mNullPaint.setStyle(Paint.Style.STROKE);
		mNullPaint.setStrokeWidth(2);
		
		// The view has no size at construction, so the geometry waits for the first global layout,
		// and the listener removes itself so it runs only once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Text scales with width: a view 1280 px wide gets 50 px text.
				textPaintSize=getWidth()*50/1280;
				
				// Example for a 1280 x 720 view: X axis 960 px, Y axis 360 px, top of the Y axis
				// at (210, 120), origin at (210, 480), end of the X axis at (1170, 480). The +50
				// moves the chart right of centre, and the temperature labels are drawn to the
				// left of the Y axis.
				mXLength= 3*getWidth()/4;
				mYLength=getHeight()/2;
				mYEndPoint=new Point((getWidth()-mXLength)/2+50,getHeight()/6);
				
				//起点
				mStartPoint=new Point(mYEndPoint.x,mYEndPoint.y+mYLength);
				mXEndPoint=new Point(mStartPoint.x+mXLength,mYEndPoint.y+mYLength);
				isCanDraw=true;
				Log.d("bbq", "o:" + mStartPoint.x + "-" + mStartPoint.y
						+ " x:" + mXEndPoint.x + "-" + mXEndPoint.y
						+ " y:" + mYEndPoint.x + "-" + mYEndPoint.y);
				invalidate();
				// Fires after invalidate(), so the listener sees a view whose geometry is already
				// set.
				if( listener!=null)
					listener.onInitDone();
			}
		});

	}
	
	/**
	 * Needs to be set before samples arrive; every x position and the start-time label are
	 * measured from it.
	 */
	public void setStartTime(long startTime){
		this.mStartTime=startTime;
	}
	
	/**
	 * Only queues the sample. It is drawn once DrawThread, which only setTemperatures starts,
	 * takes it from the queue, one sample per 500 ms tick.
	 */
	public void setTemperature(TempInfo tempinfo){
		synchronized (mTempQueue) {
			mTempQueue.addLast(tempinfo);
		}
	}
	
	/**
	 * Replaces the plotted points with the given batch, then starts DrawThread if it is not
	 * running. It reads mStartPoint and mXLength, so the layout callback has to run first.
	 */
	public void setTemperatures(List<TempInfo> tempInfos){
		boolean isCTem = "C".equals(RunningPool.getInstance().getTempUnit(getContext()));
		
		synchronized (mListPoint) {
			mListPoint.clear();
			mPointPath.reset();
			mNullPath.reset();
			for(int i=0;i<tempInfos.size();++i){
				TempInfo tempinfo = tempInfos.get(i);
				Mark newMark = new Mark();
				int curTemperature = tempinfo.getTemp();
				if(isFirst){
					mMinTemperature=curTemperature;
					mMaxTemperature=curTemperature;
					isFirst=false;
				}else{
					if(mMaxTemperature<curTemperature){
						mMaxTemperature=curTemperature;
					}
					if(mMinTemperature>curTemperature){
						mMinTemperature=curTemperature;
					}
				}
			
				// Each sample moves the right end of the axis, so the scales below use only the
				// time and range reached so far; DrawThread later recomputes all points with the
				// latest values.
				mCurTime = tempinfo.getTime();
		    	newMark.time = tempinfo.getTime();
				newMark.temperature = curTemperature;
				/*
				 * point.y 坐标  mMinTemperature 自动缩放的时候用
				 */
				int minY = 0;
				if(isCTem){
					minY = mMinTemperature;
				}else{
					minY = TemperatureUtils.centigradeToFahrenheit(mMinTemperature);
				}
			
				int maxY = 0;
				if(isCTem){
					maxY = mMaxTemperature;
				}else{
					maxY = TemperatureUtils.centigradeToFahrenheit(mMaxTemperature);
				}
			
				// Pixels per whole second between mStartTime and this sample; under one second
				// elapsed, the scale falls back to 1. For example, 960 px over 120 s gives 8 px/s,
				// so a sample 30 s in sits 240 px right of the origin.
				float xUniform = (mCurTime - mStartTime)/1000 == 0 ? 1 : (float)mXLength / ((mCurTime - mStartTime)/1000);
			
				// Pixels per degree in the display unit; equal min and max fall back to 1. For
				// example, 360 px over 20..80 gives 6 px per degree, so 50 plots 180 px above the
				// origin.
				yUniform = (maxY - minY) == 0 ? 1 : (float)mYLength/(maxY - minY);
			
		    	// A sample with the same temperature as the last kept one is dropped, so a flat
		    	// run becomes one point and the line then runs straight to the next changed value.
		    	if (mListPoint.isEmpty() || curTemperature != mListPoint.get(mListPoint.size()-1).temperature ) {
		    		mListPoint.add(newMark);
					newMark.point.x = (int) (mStartPoint.x + ((newMark.time - mStartTime)/1000) * xUniform);
					newMark.point.y = (int) (mStartPoint.y - ( (isCTem ? newMark.temperature : TemperatureUtils.centigradeToFahrenheit(newMark.temperature)) - minY) *yUniform);
					// i is the index in the batch, and only the first sample can meet an empty
					// list, so moveTo runs once per rebuild.
					if (i == 0) {
						mPointPath.moveTo(newMark.point.x, newMark.point.y);
					} else {
						mPointPath.lineTo(newMark.point.x, newMark.point.y);
					}
				} 
			}
		}
		this.invalidate();
		// Started only once; stop() clears the reference, so the next batch starts a new thread.
		if(mDrawThread==null){
			mDrawThread=new DrawThread();
	    	mDrawThread.start();
		}
		Log.e("char", "invalidate");
	}
	
	/**
	 * Rebuilds the axes and grid paths from the stored geometry on every draw, then draws the
	 * temperature and time labels. The Path and Rect objects are reused between frames and reset
	 * first.
	 */
	private void drawXY(Canvas canvas){
		// draw xy
		if(mXPath==null){
			mXPath=new Path();
		}
		if(mYPath==null){
			mYPath=new Path();
		}
		if(mBGPath==null){
			mBGPath=new Path();
		}
		mXPath.reset();
		mYPath.reset();
		mBGPath.reset();
		mXPath.moveTo(mStartPoint.x, mStartPoint.y);
		mXPath.lineTo(mXEndPoint.x, mXEndPoint.y);
		mYPath.moveTo(mStartPoint.x, mStartPoint.y);
		mYPath.lineTo(mYEndPoint.x, mYEndPoint.y);
		// max-temperature label
		if(mMaxBound== null ){
			mMaxBound=new Rect();
			
		}
		if(mMinBound== null){
			mMinBound=new Rect();
		}
		// The labels are measured in the unit they are drawn in. The max label's width also
		// positions the end-time label.
		String maxTemString=mMaxTemperature+"°C";
		String minTemString=mMinTemperature+"°C";
		mTextPaint.setTextSize(textPaintSize);
		/*
		 * 上放的最大值
		 */
		
		if("C".equals(RunningPool.getInstance().getTempUnit(getContext()))){
			maxTemString = mMaxTemperature + "°C";
			minTemString = mMinTemperature + "°C";
		}else{
			maxTemString = TemperatureUtils.centigradeToFahrenheit(mMaxTemperature) + "°F";
			minTemString = TemperatureUtils.centigradeToFahrenheit(mMinTemperature) + "°F";
		}
		
		if(mMinBound== null){
			mMinBound=new Rect();
		}
		mTextPaint.getTextBounds(maxTemString, 0, maxTemString.length(), mMaxBound);
		mTextPaint.getTextBounds(minTemString, 0, minTemString.length(), mMinBound);
		
		// One grid line every 20 px. A 960 px axis gives xCount 48 and lines at 20..940; the axis
		// itself is drawn separately.
		int xCount=(mXEndPoint.x-mStartPoint.x)/20;
		int yCount=(mStartPoint.y-mYEndPoint.y)/20;
		
		for(int i=1;i<xCount;i++){
			Path path=new Path();
			path.moveTo(mStartPoint.x+i*20, mStartPoint.y);
			path.lineTo(mYEndPoint.x+i*20, mYEndPoint.y);
			mBGPath.addPath(path);
		}
		for(int i=1;i<yCount;i++){
			Path path=new Path();
			path.moveTo(mStartPoint.x, mStartPoint.y-i*20);
			path.lineTo(mXEndPoint.x, mXEndPoint.y-i*20);
			mBGPath.addPath(path);
		}
		// Both temperature labels are right-aligned 15 px left of the Y axis: the max label hangs
		// just below the top of the axis, and the min label sits on the origin's baseline.
		canvas.drawText(maxTemString,mYEndPoint.x-mMaxBound.width()-15, mYEndPoint.y+mMaxBound.height(), mTextPaint);
		canvas.drawText(minTemString,mYEndPoint.x-mMinBound.width()-15, mStartPoint.y, mTextPaint);
		canvas.drawPath(mBGPath, mBgPaint);
		
		// Both time labels sit two label heights below the X axis. The start time is under the
		// origin, and the end time is shifted left from the end of the axis by one and a half
		// max-label widths.
		canvas.drawText(mSdf.format(new Date(mStartTime)), mStartPoint.x, mStartPoint.y+mMaxBound.height()*2, mTextPaint);
		canvas.drawText(mSdf.format(new Date(mCurTime)), mXEndPoint.x-mMaxBound.width()*3/2, mXEndPoint.y+mMaxBound.height()*2, mTextPaint);
		
		canvas.drawPath(mXPath, mPaint);
		canvas.drawPath(mYPath, mPaint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if(isCanDraw){
			drawXY(canvas); 
			// Only the two data paths are drawn under the mListPoint lock, because DrawThread
			// resets and rebuilds them under that lock.
			synchronized (mListPoint) {
				canvas.drawPath(mPointPath, mPaint);
				canvas.drawPath(mNullPath, mNullPaint);
			}
		}
		super.onDraw(canvas);
	}
	
 
	public void setOnInitDoneListener(OnInitDoneListener l){
		listener=l;
	}
	
	/**
	 * Background loop that advances the chart every 500 ms. It is not the UI thread, so it
	 * requests redraws with postInvalidate.
	 */
	private class DrawThread extends Thread{
		float xUniform;
		int maxY;
		int minY;
		@Override
		public void run() {
			try {
				while (true && !isInterrupted()) {
					// Lock order is mListPoint, then mTempQueue; setTemperature takes only
					// mTempQueue, so producers never wait for a rebuild.
					synchronized (mListPoint) {
						// The dashed path is cleared on every tick and rebuilt only on ticks that
						// find no queued sample.
						mNullPath.reset();
						TempInfo tempinfo = null;
						synchronized (mTempQueue) {
							if (!mTempQueue.isEmpty()) {
								tempinfo = mTempQueue.removeFirst();
							}
						}
						Mark newMark = new Mark();
						boolean isCTem = "C"
								.equals(RunningPool.getInstance().getTempUnit(
										getContext()));
						if (tempinfo != null) {
							int curTemperature = tempinfo.getTemp();
							if (isFirst) {
								mMinTemperature = curTemperature;
								mMaxTemperature = curTemperature;
								isFirst = false;
							} else {
								if (mMaxTemperature < curTemperature) {
									mMaxTemperature = curTemperature;
								}
								if (mMinTemperature > curTemperature) {
									mMinTemperature = curTemperature;
								}
							}

							mCurTime = tempinfo.getTime();
							newMark.time = tempinfo.getTime();
							Log.d("bbq", "time:" + newMark.time);
							newMark.temperature = curTemperature;
							if (mListPoint.isEmpty()
									|| curTemperature != mListPoint.get(
											mListPoint.size() - 1).temperature) {
								mListPoint.add(newMark);
							}
						} else {
							// With no new sample, the X axis stretches to now, so older points
							// slide left as time passes.
							mCurTime = System.currentTimeMillis();
						}
						// The range is taken on every tick, so samples given by setTemperatures count too.
						minY = isCTem ? mMinTemperature : TemperatureUtils
								.centigradeToFahrenheit(mMinTemperature);
						maxY = isCTem ? mMaxTemperature : TemperatureUtils
								.centigradeToFahrenheit(mMaxTemperature);
						yUniform = (maxY - minY) == 0 ? 1 : (float) mYLength
								/ (maxY - minY);
						xUniform = (mCurTime - mStartTime) / 1000 == 0 ? 1
								: (float) mXLength / ((mCurTime - mStartTime) / 1000);
						// Every kept point is recomputed with the current scales, so earlier
						// points move whenever the range or the elapsed time grows.
						mPointPath.reset();
						if (!mListPoint.isEmpty()) {
							for (int i = 0; i < mListPoint.size(); ++i) {
								Mark mark = mListPoint.get(i);
								mark.point.x = (int) (mStartPoint.x + ((mark.time - mStartTime) / 1000) * xUniform);
								mark.point.y = (int) (mStartPoint.y - ((isCTem ? mark.temperature
										: TemperatureUtils
												.centigradeToFahrenheit(mark.temperature)) - minY)
										* yUniform);
								Log.d("bbq", "point:" + mark.point.x + "-"
										+ mark.point.y);
								if (i == 0) {
									mPointPath.moveTo(mark.point.x, mark.point.y);
								} else {
									mPointPath.lineTo(mark.point.x, mark.point.y);
								}
							}
						}
						// A horizontal dashed line runs from the last point to the end of the X
						// axis on each tick without a new reading.
						if (tempinfo == null) {
							Point startPoint = new Point();
							// With no point or a single point, the dashed line starts at mid-height on
							// the Y axis rather than at that point.
							if (mListPoint.size() <= 1) {
								startPoint.x = mStartPoint.x;
								startPoint.y = mStartPoint.y - mYLength / 2;
							} else {
								startPoint.x = mListPoint.get(mListPoint.size() - 1).point.x;
								startPoint.y = mListPoint.get(mListPoint.size() - 1).point.y;
							}
							mNullPath.moveTo(startPoint.x, startPoint.y);
							mNullPath.lineTo(mXEndPoint.x, startPoint.y);
							Log.d("bbq", "虚线:start:" + startPoint + " end:"
									+ mXEndPoint.x + "-" + startPoint.y);
						}
					}

					// Once stop() interrupts the thread, sleep throws InterruptedException and the
					// loop ends, whether the interrupt comes during the sleep or before it.
					postInvalidate();
					Thread.sleep(500l);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ends the drawing thread and clears the points and paths; the temperature extremes, isFirst
	 * and mStartTime stay as they were.
	 */
	public void stop(){
		if(mDrawThread!=null){
			mDrawThread.interrupt();
			mDrawThread=null;
		}
		synchronized (mListPoint) {
			mListPoint.clear();
			mPointPath.reset();
			mNullPath.reset();
		}
	}
	
}
