/*
 * Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout holding the menu (behind)
 * frame first and the content (above) frame on top; showMenu slides the content right by the
 * behind width. Written from this app's calls; not the library's code.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindWidth = 0; // 0: the menu takes the whole width
	private float mFadeDegree = 0f;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		update();
	}

	/** Replaces the content (above) view; null params keep the view's own, else fill. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		if (params == null) {
			mAbove.addView(view);
		} else {
			mAbove.addView(view, params);
		}
	}

	/** Replaces the menu (behind) view. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	/** How much of the menu shows when it is open: 0 (no fade) to 1 (menu starts transparent). */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = Math.max(0f, Math.min(1f, fadeDegree));
		update();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = Math.max(0, width);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = mBehindWidth > 0 ? mBehindWidth : LayoutParams.MATCH_PARENT;
		mBehind.setLayoutParams(lp);
		update();
	}

	public int getBehindWidth() {
		return mBehindWidth > 0 ? mBehindWidth : getWidth();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		update();
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update(); // a full-width menu needs the measured width
	}

	/** Applies the state: content moved aside and menu fully faded in, or the reverse. */
	private void update() {
		if (mMenuShowing) {
			mAbove.setTranslationX(getBehindWidth());
			mBehind.setAlpha(1f);
			mBehind.setVisibility(View.VISIBLE);
		} else {
			mAbove.setTranslationX(0f);
			mBehind.setAlpha(1f - mFadeDegree);
			mBehind.setVisibility(View.INVISIBLE);
		}
	}
}
