/*
 * Stand-in for MuPDF's ReaderView: shows one adapter item at a time; a horizontal swipe moves
 * to the next or previous one. Written from this app's calls; not the library's code.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {

	private final int mSwipeThreshold;
	private Adapter mAdapter;
	private int mCurrent = 0;
	private float mDownX;
	private boolean mTracking = false;

	public ReaderView(Context context) {
		super(context);
		// Fills the container it is added to, as a document view does.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 48dp: far enough to be a swipe and not a tap
		mSwipeThreshold = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setDisplayedViewIndex(mCurrent);
	}

	/** Shows the item at index, clamped to the adapter's range. */
	public void setDisplayedViewIndex(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		mCurrent = Math.max(0, Math.min(index, count - 1));
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		removeAllViews();
		if (count > 0) {
			View page = mAdapter.getView(mCurrent, old, this);
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mTracking = true;
			return true;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				mTracking = false;
				float dx = event.getX() - mDownX;
				if (dx <= -mSwipeThreshold) {
					setDisplayedViewIndex(mCurrent + 1); // swipe left: next page
				} else if (dx >= mSwipeThreshold) {
					setDisplayedViewIndex(mCurrent - 1); // swipe right: previous page
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			return true;
		default:
			return true;
		}
	}
}
