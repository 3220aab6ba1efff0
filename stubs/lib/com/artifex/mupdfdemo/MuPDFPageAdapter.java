/*
 * Stand-in for MuPDF's MuPDFPageAdapter: one item per page, each a plain white page saying
 * "Page n / count". Written from this app's calls; not the library's code.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

	private final Context mContext;
	private final MuPDFCore mCore;

	/** A null core (document failed to open) gives no pages. */
	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	@Override
	public int getCount() {
		return mCore == null ? 0 : mCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView page;
		if (convertView instanceof TextView) {
			page = (TextView) convertView;
		} else {
			page = new TextView(mContext);
			page.setBackgroundColor(Color.WHITE);
			page.setTextColor(0xFF222222);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		page.setText("Page " + (position + 1) + " / " + getCount());
		return page;
	}
}
