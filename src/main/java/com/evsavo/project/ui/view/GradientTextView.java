/*
 * Draws a TextView's text with a moving linear gradient while started, and draws it normally
 * otherwise. start() schedules a Timer that shifts the gradient 3 px every 20 ms and requests a
 * redraw. draw() then rebuilds the shader at that offset and paints the text itself, and stop()
 * cancels the timer and restores normal drawing.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.emax.grillpro.R;

import java.util.Timer;
import java.util.TimerTask;

public class GradientTextView extends TextView {
	private int[] mGradientColors = new int[] {
			0x10999999, 0x10999999, 0xAAF9AD31, 0xAAF9AD31, 0x10999999 };
	private LinearGradient mGradient;

	public GradientTextView(Context context) {
		super(context);
	}

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private Paint  paint = null;
	/**
	 * Created lazily on the first animated draw; the text size comes from a dimension resource,
	 * not from the TextView's own size.
	 */
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(this.getResources().getDimension(R.dimen.sp20));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	
	}
	
	/**
	 * Horizontal shift of the gradient in pixels, written on the Timer thread and read in draw().
	 */
	private int mGradientOffset = 0;
	private boolean isStart=false;
	@Override
	public void draw(Canvas canvas) {
		if(!isStart){
			super.draw(canvas);
		}else{
			if (paint==null) {
				initPaint();
			}
			// The gradient is one view wide, offset by mGradientOffset. CLAMP repeats the edge colours
			// beyond it.
			mGradient = new LinearGradient(mGradientOffset, this.getHeight()/3, this.getWidth()+mGradientOffset,  this.getHeight(), mGradientColors, null,
					Shader.TileMode.CLAMP);
			paint.setShader(mGradient);
			// Centred horizontally by measured width, with the baseline 10 px above the bottom of
			// the view.
			canvas.drawText(getText().toString(), (getWidth()-paint.measureText(getText().toString()))/2, getMeasuredHeight()-10, paint);
		}
	}
	private Timer timer;
	public void start(){
		// Cancels any earlier timer, so repeated start() calls never leave two running.
		stopTimer();
		isStart=true;
		 timer = new Timer();
		 // Runs on the Timer's own thread, hence postInvalidate. For a 300 px wide view the offset
		 // climbs 0, 3, ... 303, then wraps to -300, so one sweep takes about 200 ticks, roughly 4
		 // s.
		 timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				mGradientOffset += 3;
				postInvalidate();
				if (mGradientOffset > getWidth()) {
					mGradientOffset = -getWidth();
				}
				
			}
		}, 20, 20);
	}
	public void stop(){
		isStart = false;
		stopTimer();
		postInvalidate();
	}
	private void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
}
