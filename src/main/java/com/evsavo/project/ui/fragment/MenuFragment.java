/*
 * Side menu with four entries and a rotating photo banner. Each tap is first forwarded to the
 * OnMenuSelectCallBack set by the host, then the focus marker beside the tapped entry is shown and
 * the other three are hidden. initData installs an ImageView factory on the ImageSwitcher and
 * starts a Timer whose task hops to the main thread to show the next photo every five seconds.
 * onDestroyView cancels that timer.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.emax.grillpro.R;

import java.util.Timer;
import java.util.TimerTask;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

	private ImageSwitcher mImageSwitcher;
	private View mHomeFocusView;
	private View mTakePhotoFocusView;
	private View mSetFocusView;
	private View mSupportFocusView;

	/**
	 * Banner photos in display order; mImgPosition indexes into this array and wraps back to 0.
	 */
	private final int[] mImages = { R.drawable.foodshot2, R.drawable.foodshot3,
			R.drawable.foodshot4, R.drawable.foodshot5, R.drawable.foodshot6,
			R.drawable.foodshot7 };
	private int mImgPosition = 0;
	/**
	 * The first photo appears at once, then a new one every 5 * 1000 = 5000 ms.
	 */
	private final long mDelay = 0, mPeriod = 5 * 1000;

	private OnMenuSelectCallBack onMenuSelectCallBack;
	
	public void setOnMenuSelectCallBack(OnMenuSelectCallBack onMenuSelectCallBack) {
		this.onMenuSelectCallBack = onMenuSelectCallBack;
	}

	/**
	 * The menu ids are also the ids of the clickable views, so onMenuSelect receives view.getId()
	 * directly.
	 */
	public interface OnMenuSelectCallBack {
		public static final int MENU_HOME = R.id.menu_home;
		public static final int MENU_TAKEPHONE = R.id.menu_takePhone;
		public static final int MENU_SET = R.id.menu_set;
		public static final int MENU_SUPPORT = R.id.menu_support;

		public void onMenuSelect(int menuId);
	}

	@Override
	protected boolean isActionBar() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_menu;
	}

	@Override
	protected void initView(View view) {
		mImageSwitcher = (ImageSwitcher) view
				.findViewById(R.id.imageSwitcher_menu);
		mHomeFocusView = view.findViewById(R.id.tag_menu_home);
		mTakePhotoFocusView = view.findViewById(R.id.tag_menu_takePhone);
		mSetFocusView = view.findViewById(R.id.tag_menu_set);
		mSupportFocusView = view.findViewById(R.id.tag_menu_support);

		view.findViewById(R.id.menu_home).setOnClickListener(this);
		view.findViewById(R.id.menu_takePhone).setOnClickListener(this);
		view.findViewById(R.id.menu_set).setOnClickListener(this);
		view.findViewById(R.id.menu_support).setOnClickListener(this);
	}

	private Timer mTimer;
	private TimerTask mTimerTask;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The factory must be set before the first setImageResource call, because the switcher
		// builds its child image views from it.
		mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				ImageView img = new ImageView(getActivity());
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// A newly created ImageView has no layout params, so this branch runs for each
				// view and makes every image fill the switcher.
				if (img.getLayoutParams() == null) {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					img.setLayoutParams(lp);
				}
				return img;
			}
		});
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Timer runs its task on its own background thread, and views may only be changed
				// on the main thread, so the update is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						mImageSwitcher.setImageResource(mImages[mImgPosition]);
						// Advances with wrap-around: with six images, position 5 goes back to 0
						// after the sixth photo is shown.
						mImgPosition = (mImgPosition == mImages.length - 1 ? 0
								: mImgPosition + 1);
					}
				});
			}
		};
		// Fixed-period scheduling on this Timer's own thread.
		mTimer.schedule(mTimerTask, mDelay, mPeriod);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer changes this view's photos; initData starts a new one for the next view.
		mTimer.cancel();
	}

	@Override
	public void onClick(View view) {
		// The host must set the callback before any tap; otherwise the tap throws instead of being
		// ignored.
		if (onMenuSelectCallBack == null) {
			throw new NullPointerException("menu callback is null");
		} else {
			onMenuSelectCallBack.onMenuSelect(view.getId());
		}

		switch (view.getId()) {
		case R.id.menu_home:
			changeMenuFocus(R.id.menu_home);
			break;
		case R.id.menu_takePhone:
			changeMenuFocus(R.id.menu_takePhone);
			break;
		case R.id.menu_set:
			changeMenuFocus(R.id.menu_set);
			break;
		case R.id.menu_support:
			changeMenuFocus(R.id.menu_support);
			break;
		}
	}

	/**
	 * Exactly one marker ends up VISIBLE for a known id; INVISIBLE keeps the others' space so the
	 * menu does not shift. Unknown ids change nothing.
	 */
	private void changeMenuFocus(int focus) {
		switch (focus) {
		case R.id.menu_home:
			mHomeFocusView.setVisibility(View.VISIBLE);
			mTakePhotoFocusView.setVisibility(View.INVISIBLE);
			mSetFocusView.setVisibility(View.INVISIBLE);
			mSupportFocusView.setVisibility(View.INVISIBLE);
			break;
		case R.id.menu_takePhone:
			mHomeFocusView.setVisibility(View.INVISIBLE);
			mTakePhotoFocusView.setVisibility(View.VISIBLE);
			mSetFocusView.setVisibility(View.INVISIBLE);
			mSupportFocusView.setVisibility(View.INVISIBLE);
			break;
		case R.id.menu_set:
			mHomeFocusView.setVisibility(View.INVISIBLE);
			mTakePhotoFocusView.setVisibility(View.INVISIBLE);
			mSetFocusView.setVisibility(View.VISIBLE);
			mSupportFocusView.setVisibility(View.INVISIBLE);
			break;
		case R.id.menu_support:
			mHomeFocusView.setVisibility(View.INVISIBLE);
			mTakePhotoFocusView.setVisibility(View.INVISIBLE);
			mSetFocusView.setVisibility(View.INVISIBLE);
			mSupportFocusView.setVisibility(View.VISIBLE);
			break;
		}
	}
}
