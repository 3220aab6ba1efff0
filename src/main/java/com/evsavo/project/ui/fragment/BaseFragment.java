/*
 * Builds every screen fragment from a shared wrapper layout. onCreateView inflates a frame with or
 * without an action bar, places the subclass layout from getLayoutId into its content slot, binds
 * the action bar views, then calls initView. initData follows later, from onActivityCreated.
 * Subclasses fill the bar through the protected setters, which do nothing when their view was not
 * found, and may swap the default bar for a custom one and back.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emax.grillpro.R;

public abstract class BaseFragment extends Fragment {

	protected View mRootView;
	private LinearLayout mActionLeftLayout;
	private LinearLayout mActionMiddleLayout;
	private LinearLayout mActionRightLayout;

	private TextView mActionLeftText;
	private ImageView mActionLeftIcon;
	protected RelativeLayout mDefaultLayout;
	private LinearLayout mCustomLayout;

	protected boolean isCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent ignores the root layout params from XML, so the content
		// view is given MATCH_PARENT explicitly when it is added below.
		mRootView = LayoutInflater.from(getActivity()).inflate(
				isActionBar() ? R.layout.fragment_action_bar : R.layout.fragment_no_action_bar, null);
		View content = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
		FrameLayout fragmentLayout = (FrameLayout) mRootView.findViewById(R.id.layout_content);
		// Makes the subclass view the only child of the content slot.
		fragmentLayout.removeAllViews();
		fragmentLayout.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The bar is bound before initView so subclasses can call the setters from initView; in
		// the other order every setter would find null fields and do nothing.
		initActionBar(mRootView);
		initView(content);
		isCreated = true;
		return mRootView;
	}

	/**
	 * In the no-action-bar layout these lookups may return null, which is why each setter checks
	 * its field first.
	 */
	protected void initActionBar(View view) {
		mDefaultLayout = (RelativeLayout) view.findViewById(R.id.action_bar_default_layout);

		mActionLeftIcon = (ImageView) view.findViewById(R.id.action_left_image);
		mActionLeftText = (TextView) view.findViewById(R.id.action_left_text);
		mActionLeftLayout = (LinearLayout) view.findViewById(R.id.action_left_layout);
		mActionMiddleLayout = (LinearLayout) view.findViewById(R.id.action_middle_layout);
		mActionRightLayout = (LinearLayout) view.findViewById(R.id.action_right_layout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected void setActionBarLeftIcon(int resId) {
		if (mActionLeftIcon != null) {
			mActionLeftIcon.setImageResource(resId);
			mActionLeftIcon.setVisibility(View.VISIBLE);
		}
	}

	protected void setActionBarLeftText(String text) {
		if (mActionLeftText != null) {
			mActionLeftText.setText(text);
			mActionLeftText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the one-argument form, hiding uses INVISIBLE, so the text keeps its space in the bar.
	 */
	protected void setActionBarLeftText(String text, boolean visible) {
		if (mActionLeftText != null) {
			mActionLeftText.setText(text);
			mActionLeftText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Removes any earlier middle view first, so repeated calls leave a single child.
	 */
	protected void setActionBarMiddle(View view) {
		if (mActionMiddleLayout != null) {
			mActionMiddleLayout.removeAllViews();
			mActionMiddleLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}

	protected void setActionBarRight(View view) {
		if (mActionRightLayout != null) {
			mActionRightLayout.removeAllViews();
			mActionRightLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}

	protected void setActionBarLeftOnChickListener(View.OnClickListener l) {
		if (mActionLeftLayout != null)
			mActionLeftLayout.setOnClickListener(l);
	}
	
	/**
	 * Needs the action bar layout and a created view, because mDefaultLayout and mRootView are
	 * used without null checks. Only the view from the first call is added; later calls just show
	 * the custom area again with its existing child.
	 */
	protected void enableCustomActionBar(View view) {
		mDefaultLayout.setVisibility(View.GONE);
		if(mCustomLayout == null) {
			mCustomLayout = (LinearLayout)mRootView.findViewById(R.id.action_bar_custom_layout);
			mCustomLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		mCustomLayout.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Reverses enableCustomActionBar; the custom area is kept, hidden, for a later switch back.
	 */
	protected void enableDefaultActionBar() {
		mDefaultLayout.setVisibility(View.VISIBLE);
		if(mCustomLayout != null)
			mCustomLayout.setVisibility(View.GONE);
	}

	protected abstract boolean isActionBar();
	
	protected abstract int getLayoutId();

	protected abstract void initView(View view);

	protected abstract void initData(Bundle savedInstanceState);
}
