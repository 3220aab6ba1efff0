/*
 * Displays one bitmap stretched to the screen width and the screen height minus the status bar,
 * and can combine it with an overlay bitmap into a new image for sharing. setActivity must be
 * called before a bitmap is drawn or a share image is built, because both measure their target
 * rectangle from the activity's screen size and window frame. setBitmap schedules a redraw from
 * any thread, and release recycles the bitmap and clears the reference so draw skips it.
 */
package com.evsavo.project.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evsavo.project.utils.ViewUtils;

public class PhotoView extends View {

	private Bitmap bitmap;

	private Activity activity;

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(bitmap!=null){
			canvas.drawBitmap(bitmap, null, new Rect(0,0,ViewUtils.getScreenWidth(activity),ViewUtils.getScreenHeight(activity)-getTopBarHeight()), new Paint());
		}
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * The result has the view's own size; the photo fills the top area first, then bgBmp is
	 * stretched across the screen width from y = topBar down to its own height, so the overlay is
	 * painted on top of the photo.
	 */
	public Bitmap getShareImage(Bitmap bgBmp,int topBar){
		Bitmap resultBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBmp);
		canvas.drawBitmap(bitmap, null, new Rect(0,0,ViewUtils.getScreenWidth(activity),ViewUtils.getScreenHeight(activity)-getTopBarHeight()), new Paint());
		canvas.drawBitmap(bgBmp, null, new Rect(0,topBar,ViewUtils.getScreenWidth(activity),bgBmp.getHeight()), new Paint());
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return resultBmp;
	}

	public void setBitmap(Bitmap bmp){
		this.bitmap = bmp;
		postInvalidate();
	}
	
	public void release(){
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
	}

	/**
	 * 获得上部状态栏高度
	 * */
	private int getTopBarHeight() {
		Rect frame = new Rect();
		// The top edge of the window's visible frame is the height taken by the status bar above
		// it.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}
}
