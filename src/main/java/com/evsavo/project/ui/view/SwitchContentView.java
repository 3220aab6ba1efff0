/*
 * Shows a list of records as horizontally scrolled pages of eight cells, two per row and four rows
 * per page, with one cell highlighted as the current record and arrows to step between pages. Page
 * size comes from the scroll view's measured size, so building waits for a layout pass that
 * reports a non-zero width. setupView builds the pages, highlights the record whose name matches
 * the current one, reports it to the host and schedules a scroll to its page. Arrow taps and
 * scroll-change callbacks both move mCurrentNum within the page range and refresh the arrow images
 * through updateArrowStatus.
 */
package com.evsavo.project.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.utils.ResourcesUtils;
import com.emax.grillpro.R;

import java.util.List;

public class SwitchContentView extends LinearLayout implements View.OnClickListener, MyHorizontalScrollView.OnScrollChangeListener {

	private MyHorizontalScrollView mScroll;
	private ImageView mSwitchLeft;
	private ImageView mSwitchRight;
	private LinearLayout mContent;
	/**
	 * Index of the page shown; the arrow and scroll handlers clamp it between 0 and the page count
	 * minus one.
	 */
	private int mCurrentNum;
	/**
	 * Scroll view size in pixels, 0 until measured. Each page takes the full size and each cell
	 * takes half the width and a quarter of the height.
	 */
	private int mPageWidth;
	private int mPageHeight;
	/**
	 * Compared by reference, so a different object with the same name still counts as a change and
	 * sends the broadcast.
	 */
	private RecordInfo currRecordInfo;

	public void setOnSwitchItemChickListener(OnSwitchItemChickListener onSwitchItemChickListener) {
		this.onSwitchItemChickListener = onSwitchItemChickListener;
	}

	private OnSwitchItemChickListener onSwitchItemChickListener;

	public interface OnSwitchItemChickListener {
		void onSwitchItemChilck(RecordInfo recordInfo, boolean isTitleClick);
	}

	public SwitchContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_record_switch_view, this);
		mContent = (LinearLayout) findViewById(R.id.switch_content_layout);
		mScroll = (MyHorizontalScrollView) findViewById(R.id.switch_content_scroll);
		mSwitchLeft = (ImageView) findViewById(R.id.switch_left);
		mSwitchRight = (ImageView) findViewById(R.id.switch_right);
		// Captures the scroll view's size after layout; the listener stays registered through
		// passes where the width is still 0.
		mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				mPageWidth = mScroll.getWidth();
				mPageHeight = mScroll.getHeight();
				Log.d("bbq", "w:" + mPageWidth);
				if (mPageWidth != 0) {
					mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	/** 设置内容区域 */
	public void setSwitchContents(RecordInfo curRecord, List<RecordInfo> records) {
		// While the size is unknown, building waits for a layout pass with a non-zero width. The
		// scroll listener is attached in that same callback, or right after building when the size
		// is known.
		if (mPageWidth == 0 || mPageHeight == 0) {
			mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					mPageWidth = mScroll.getWidth();
					mPageHeight = mScroll.getHeight();
					if (mPageWidth != 0) {
						mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setupView(curRecord, records);
						mScroll.setOnScrollChangeListener(SwitchContentView.this);
					}
				}
			});
		} else {
			setupView(curRecord, records);
			mScroll.setOnScrollChangeListener(this);
		}
	}

	/**
	 * Currently highlighted cell. It is kept across rebuilds, so a cell dropped by removeAllViews
	 * can still be reset when another cell takes the highlight.
	 */
	private TextView mHoldItemView;

	/**
	 * Throws NullPointerException for a null or empty list. Cells go in order: a new page at every
	 * eighth record and a new row at every second, each added to the last page or row. With 10
	 * records, for example, there are two pages and index 9 lands on page 1, row 0, right cell.
	 */
	private void setupView(final RecordInfo curRecord, final List<RecordInfo> records) {

		if (records == null || records.isEmpty()) {
			throw new NullPointerException("SwitchContentView's content is null");
		}
		if (currRecordInfo == null || currRecordInfo != curRecord) {
			currRecordInfo = curRecord;
			SetChangeBroadCast.sendSetBroadcast(getContext(), SetChangeBroadCast.ACTION_RECORD_CHANGE);
		}

		mContent.removeAllViews();

		for (int i = 0; i < records.size(); i++) {
			final RecordInfo recordInfo = records.get(i);
			if (i % 8 == 0) {
				LinearLayout pageLayout = new LinearLayout(getContext());
				pageLayout.setOrientation(LinearLayout.VERTICAL);
				LayoutParams params = new LayoutParams(mPageWidth, mPageHeight);
				mContent.addView(pageLayout, params);
			}
			if (i % 2 == 0) {
				LinearLayout rowLayout = new LinearLayout(getContext());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams params = new LayoutParams(mPageWidth, mPageHeight / 4);
				((LinearLayout) mContent.getChildAt(mContent.getChildCount() - 1)).addView(rowLayout, params);
			}
			final TextView textView = new TextView(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.color_app_normal));
			textView.setBackgroundResource(0);
			int idRes = 0;

			// For records whose getDefault() is 1, the name is looked up as a string resource
			// through ResourcesUtils and that id is shown; other records show the name as it is.
			if (recordInfo.getDefault() == 1) {
				idRes = ResourcesUtils.getResId(recordInfo.getName(), R.string.class);
				textView.setText(idRes);
			} else {
				textView.setText(recordInfo.getName());
			}
			LinearLayout page = (LinearLayout) mContent.getChildAt(mContent.getChildCount() - 1);
			LinearLayout line = (LinearLayout) page.getChildAt(page.getChildCount() - 1);
			LayoutParams layoutParams = new LayoutParams(mPageWidth / 2, mPageHeight / 4);
			line.addView(textView, layoutParams);

			// Matching is by name, so with duplicate names each match takes the highlight in turn,
			// the last one stays held, and the host is told once per match with isTitleClick true.
			if (curRecord != null && curRecord.getName().equals(recordInfo.getName())) {
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.unit_check_drawable);
				if (mHoldItemView != null) {
					mHoldItemView.setTextColor(getResources().getColor(R.color.color_app_normal));
					mHoldItemView.setBackgroundResource(0);
				}
				mHoldItemView = textView;
				if (onSwitchItemChickListener != null) {
					onSwitchItemChickListener.onSwitchItemChilck(recordInfo, true);
				}
				mCurrentNum = i / 8;
			}
			// Tapping the held cell does nothing; any other cell takes the highlight and is
			// reported with isTitleClick false, without changing mCurrentNum.
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHoldItemView != textView) {
						textView.setTextColor(Color.WHITE);
						textView.setBackgroundResource(R.drawable.unit_check_drawable);
						if (mHoldItemView != null) {
							mHoldItemView.setTextColor(getResources().getColor(R.color.color_app_normal));
							mHoldItemView.setBackgroundResource(0);
						}
						mHoldItemView = textView;
						if (onSwitchItemChickListener != null) {
							onSwitchItemChickListener.onSwitchItemChilck(recordInfo, false);
						}
					}
				}
			});

		}

		mSwitchLeft.setOnClickListener(this);
		mSwitchRight.setOnClickListener(this);

		// Only the first name match sets the page. When none matches, this method schedules
		// neither a scroll nor an arrow refresh.
		for (int i = 0; i < records.size(); i++) {
			RecordInfo r = records.get(i);
			if (curRecord != null && r.getName().equals(curRecord.getName())) {
				mCurrentNum = i / 8;
				mScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// smoothScrollTo is absolute, whatever page is shown now. Page 2 with a 600 px
						// width scrolls to 1200 px.
						mScroll.smoothScrollTo(mCurrentNum * mPageWidth, 0);
						updateArrowStatus();
						Log.d("bbq", "page:" + mCurrentNum + " w:" + mPageWidth);
						mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
				break;
			}
		}

	}

	/**
	 * A single page hides both arrows. Otherwise the first page hides the left arrow, the last
	 * hides the right, and pages between show both, so with three pages index 1 shows both.
	 */
	private void updateArrowStatus() {
		if (mContent.getChildCount() == 1) {
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_hide);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_hide);
			return;
		}

		if (mCurrentNum == 0) {
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_hide);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_normal);
		} else if (mCurrentNum == mContent.getChildCount() - 1) {
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_normal);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_hide);
		} else {
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_normal);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switch_left:
				// The index is clamped to 0..childCount-1, and the scroll goes to that page's offset,
				// wherever a scroll still running has got to.
				mCurrentNum = mCurrentNum == 0 ? 0 : mCurrentNum - 1;
				mScroll.smoothScrollTo(mCurrentNum * mPageWidth, 0);
				updateArrowStatus();
				break;
			case R.id.switch_right:
				mCurrentNum = mCurrentNum == mContent.getChildCount() - 1 ? mContent.getChildCount() - 1 : mCurrentNum + 1;
				mScroll.smoothScrollTo(mCurrentNum * mPageWidth, 0);
				updateArrowStatus();
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollChange(MyHorizontalScrollView.ChangeStatus status) {
		switch (status) {
			case Left:
				mCurrentNum = mCurrentNum == 0 ? 0 : mCurrentNum - 1;
				break;
			case Right:
				mCurrentNum = mCurrentNum == mContent.getChildCount() - 1 ? mContent.getChildCount() - 1 : mCurrentNum + 1;
				break;
			default:
				break;
		}
		updateArrowStatus();
	}

	@Override
	public int getPageNum() {
		return mCurrentNum;
	}

}
