/*
 * Turns horizontal scrolling into paging. After the base class handles the touch, it measures how
 * far the finger moved between down and up and snaps to a page boundary. The listener supplies the
 * current page number and is told which way the page changed; the view keeps no page index itself.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	/**
	 * -9999 means no gesture start is recorded; a MOVE that sees it takes its own position as the
	 * start.
	 */
	private int mLastMotionX = -9999;
	private int mDragDistance;
	
	public interface OnScrollChangeListener {
		void onScrollChange(ChangeStatus changeStatus);
	
		int getPageNum();
	}
	
	public enum ChangeStatus {
		Left, Right
	}
	/**
	 * Has to be set before any gesture ends, since it is called here without a check.
	 */
	private OnScrollChangeListener onScrollChangeListener;
	
	public void setOnScrollChangeListener(
			OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getRawX();
		// The base class scrolls first; the smoothScrollTo calls below then decide where the
		// scroll settles.
		boolean result = super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mDragDistance = 0;
			Log.d("bbq", "mLastMotionX:" + mLastMotionX);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Positive when the finger moved left. For example, a width of 1080 gives a threshold
			// of 270, and a drag from 800 to 400 gives 400, so the view scrolls to page pageNum +
			// 1 and reports Right.
			mDragDistance = mLastMotionX - x;
			if (Math.abs(mDragDistance) > getWidth() / 4) {
				// The finger moved right, so the view goes back one page and reports Left.
				if (mDragDistance < 0) {
					Log.d("bbq", "左:" + mDragDistance);
					smoothScrollTo(getWidth() * (onScrollChangeListener.getPageNum() - 1), 0);
					onScrollChangeListener.onScrollChange(ChangeStatus.Left);
				} else {
					Log.d("bbq", "右:" + mDragDistance);
					smoothScrollTo(getWidth() * (onScrollChangeListener.getPageNum() + 1), 0);
					onScrollChangeListener.onScrollChange(ChangeStatus.Right);
				}
			} else {
				// A drag of a quarter width or less snaps back to the current page.
				int pageNum = onScrollChangeListener.getPageNum();
				smoothScrollTo(getWidth() * pageNum, 0);
				if (mDragDistance < 0) {
					Log.d("bbq", "还原-左:" + mDragDistance);
				} else {
					Log.d("bbq", "还原-右:" + mDragDistance);
				}

			}
			mLastMotionX = -9999;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastMotionX == -9999) {
				mLastMotionX = x;
				mDragDistance = 0;
			}
			break;
		}
		return result;
	}
}
