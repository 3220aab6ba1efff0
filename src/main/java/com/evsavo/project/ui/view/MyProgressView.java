/*
 * Draws a grill gauge: a dial bitmap rotated by the current angle `degree`, with a filled black
 * wedge on top whose sweep also follows that angle. setProgress hands a temperature to
 * countDegree, which maps it to an angle between 60 and 350. A background thread then steps
 * `degree` toward that target in 15 redraws, 20 ms apart. While that thread runs, new temperatures
 * are only recorded; when it finishes, it clears isAnim under the view's lock and posts
 * countDegree again if a value arrived. Nothing is drawn until the first layout has loaded and
 * scaled the bitmap.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evsavo.project.utils.bitmap.BitmapUtils;
import com.emax.grillpro.R;

/**
 * 自定义view，烤炉仪表盘
 */
public class MyProgressView extends View
{
	// 此类的画笔
	private Paint	mPaint;

	// 画笔的宽度
	private final int	PAINT_SIZE	= 1;

	// 扇形区域的绘制范围
	private RectF	mRectF;

	/************ 转数 ************/
	// 扇形起始角度
	private final float	START_DEGREE		= 242;
	// 最大转数
	private final float	TOTAL_DEGREE		= 350;
	// 当前显示的转数（动画过程中逐步变化）
	private float		degree				= TOTAL_DEGREE;
	// 目标转数
	private float		mTargetDegree			= TOTAL_DEGREE;

	/************** 温度 **************/
	// 当前温度
	private int			currTemprature		= Integer.MIN_VALUE;
	// 总温度
	private int			mTotalTemperature;
	// 温度浮动范围
	private final int TEMP_RANGE = 20;

	/************* 图標 ************/
	// 仪表盘的完成图片
	private Bitmap		bmp;
	// 图片的变形矩阵
	private Matrix		matrix;

	// 延时运行类对象
	private Handler		mHandler;
	// 是否被赋予新的温度值，即有新的动画添加
	private boolean		newProgress			= false;
	// 是否正在进行动画
	private boolean		isAnim				= false;

	public MyProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MyProgressView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		// Created on the constructing thread, so the countDegree calls posted by finished
		// animation threads run on that thread's looper.
		mHandler = new Handler();
		mPaint = new Paint();
		mPaint.setDither(true);                    // 设置防抖动
		mPaint.setAntiAlias(true);                 // 设置抗锯齿
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);      // 断点处为圆弧
		mPaint.setStrokeJoin(Paint.Join.ROUND);    // 折点处为圆角
		mPaint.setStrokeWidth(PAINT_SIZE);              // 设置画笔大小
		mPaint.setColor(Color.BLACK);              // 画笔颜色

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Loaded here because the measured size is only known after layout; the listener
				// removes itself below, so this runs once.
				bmp = BitmapUtils.loadBitmapRes(getContext(), R.drawable.main_progress);

				// 将bitmap缩放为以较短边为边长的正方形
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				// The shorter side wins: a 400x300 view gives a 300x300 bitmap.
				w = Math.min(w,h);
				bmp = BitmapUtils.zoomImage(bmp, w, w);

				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * 设置绘制区域
	 */
	public void setSize(int width, int height)
	{
		Log.d("bbq","width:"+width + " height:"+height);
		// Replaces the default wedge bounds that onDraw otherwise builds from the bitmap size.
		mRectF = new RectF(0,0, width, height);
		invalidate();
	}

	/**
	 * 设置温度总量
	 * @param temperature
	 */
	public void setTotalTemperature(int temperature)
	{
		mTotalTemperature = temperature;
	}

	/**
	 * 设置温度值
	 */
	public synchronized void setProgress(int progress)
	{
		// The value is always kept; during an animation only the flag is set, so the follow-up
		// countDegree reads just the latest temperature.
		currTemprature = progress;
		if (!isAnim)
			countDegree();
		else
			newProgress = true;
	}

	/**
	 * 根据当前温度和最大理论温度，计算出在仪表盘上的角度
	 */
	private void countDegree()
	{
		newProgress = false;
		isAnim = true;

		float newDegree;

		// With total 300 and current 150, the last branch gives 350 - 150*290/300 = 205. A
		// non-positive total instead maps the window total-20..total: total 0, current -10 gives
		// 350 - 10*290/20 = 205.
		if (currTemprature >= mTotalTemperature)  // 当前温度达到总温度时，指向最小角度
			newDegree = TOTAL_DEGREE - (TOTAL_DEGREE - 60);
		else if (mTotalTemperature <= 0)
			newDegree = TOTAL_DEGREE - (currTemprature - (mTotalTemperature-TEMP_RANGE)) * (TOTAL_DEGREE-60) / TEMP_RANGE;
		else
			newDegree = TOTAL_DEGREE - currTemprature * (TOTAL_DEGREE-60) / mTotalTemperature;

		// Clamps into 60..350, the range the animation loops also enforce.
		if (newDegree < 60)
			newDegree = 60;
		else if (newDegree > TOTAL_DEGREE)
			newDegree = TOTAL_DEGREE;

		// Compares against the previous target, not the shown angle; the target is updated before
		// the thread starts.
		if (mTargetDegree < newDegree)  // 新角度比当前角度大，顺时针转
		{
			final float value = newDegree - mTargetDegree;
			mTargetDegree = newDegree;

			new Thread()
			{
				@Override
				public void run()
				{
					for (int i = 0; i < 15; i++)
					{
						// Steps are a fifteenth of the gap: 145 degrees gives about 9.67 per 20
						// ms, roughly 300 ms in all.
						degree = degree + value/15;

						if (degree < 60){   // 不能小过最小角度
							degree = 60;
							break;
						}else if (degree > TOTAL_DEGREE){   // 不能大过最大角度
							degree = TOTAL_DEGREE;
							break;
						}else if (degree > mTargetDegree){
							degree = mTargetDegree;
						}

						postInvalidate();
						try{ sleep(20); } catch (InterruptedException e){e.printStackTrace();}
					}

					// Snaps to the exact target, because the loop may break early or float steps
					// may fall short.
					degree = mTargetDegree;
					postInvalidate();
					// Under the view's lock, as in setProgress, so a value set meanwhile is
					// either seen here or finds isAnim already cleared.
					synchronized (MyProgressView.this)
					{
						isAnim = false;

						if (newProgress)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									countDegree();
								}
							});
						}
					}
				}
			}.start();
		}
		else if (mTargetDegree > newDegree)   // 新的角度比当前角度小，逆时针转
		{
			final float value = mTargetDegree - newDegree;
			mTargetDegree = newDegree;

			new Thread()
			{
				@Override
				public void run()
				{
					for (int i = 0; i < 15; i++)
					{
						degree = degree - value/15;

						if (degree < 60){
							degree = 60;
							break;
						}else if (degree > TOTAL_DEGREE){
							degree = TOTAL_DEGREE;
							break;
						}else if (degree < mTargetDegree){
							degree = mTargetDegree;
						}

						postInvalidate();
						try{ sleep(20); } catch (InterruptedException e){e.printStackTrace();}
					}

					degree = mTargetDegree;
					postInvalidate();
					synchronized (MyProgressView.this)
					{
						isAnim = false;

						if (newProgress)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									countDegree();
								}
							});
						}
					}
				}
			}.start();
		}
		else
		{
			// Equal angles need no thread, so isAnim is cleared at once.
			degree = newDegree;
			mTargetDegree = newDegree;
			postInvalidate();
			isAnim = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bmp != null)
		{
			canvas.translate((getWidth() - bmp.getWidth()) / 2, (getHeight() - bmp.getHeight()) / 2);// 将图片居中

			// 使用图形矩阵绘图
			if (matrix == null)
				matrix = new Matrix();
			// Rotates the dial about its centre; the 300-degree offset lines the bitmap up with
			// the angle scale.
			matrix.setRotate(300+degree, bmp.getWidth() / 2, bmp.getHeight() / 2);
			canvas.drawBitmap(bmp, matrix, mPaint);

			// 绘制一个弧形扇形区域
			if (mRectF == null)
				mRectF = new RectF(0, 0, bmp.getWidth()+5, bmp.getHeight()+5);
			canvas.translate(-5, -5);
			// Sweeps from 242 degrees by degree-20; at 205 the sweep is 185. Passing true closes
			// the arc into a wedge at the centre.
			canvas.drawArc(mRectF, START_DEGREE, (degree - 20), true, mPaint);
		}
	}
}
