/*
 * Hosts one settings screen, or the chart, chosen by the string extra under KEY_ITEM. onCreate
 * inflates the shared main layout and adds the matching fragment into its layout_content
 * container. MainActivity.startSetItem is the caller shown here that supplies the extra.
 */
package com.evsavo.project.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evsavo.project.ui.fragment.ChartFragment;
import com.evsavo.project.ui.fragment.set.AuthorizeFragment;
import com.evsavo.project.ui.fragment.set.RecordFragment;
import com.evsavo.project.ui.fragment.set.RingFragment;
import com.evsavo.project.ui.fragment.set.TemperatureFragment;
import com.evsavo.project.ui.fragment.set.TimeFragment;
import com.evsavo.project.utils.FragmentUtils;
import com.emax.grillpro.R;

public class ItemActivity extends FragmentActivity {
	public final static String KEY_ITEM = "KEY_SET_ITEM";
	/**
	 * These are the accepted values of the KEY_ITEM extra; onCreate maps each one to one fragment.
	 */
	public final static String SET_RECORD = "SET_RECORD";
	public final static String SET_TIME = "SET_TIME";
	public final static String SET_TEMPERATURE = "SET_TEMPERATURE";
	public final static String SET_RING = "SET_RING";
	public final static String SET_AUTHORIZE = "SET_AUTHORIZE";
	public final static String MAIN_CHART = "MAIN_CHART";

	// Start Fragment
	private String mSetItemType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the layout that MainActivity inflates, for its layout_content container.
		super.setContentView(R.layout.activity_main);

		// A missing or empty extra, or a value outside the six constants, adds no fragment, and
		// the activity shows an empty container.
		mSetItemType = getIntent().getStringExtra(KEY_ITEM);
		if (!TextUtils.isEmpty(mSetItemType)) {

			// Matching uses exact, case-sensitive equals, so the extra must be one of these
			// constants as written.
			if (mSetItemType.equals(SET_RECORD)) {
				FragmentUtils.addFragment(getSupportFragmentManager(), new RecordFragment(),
						R.id.layout_content, false, null);
			} else if (mSetItemType.equals(SET_TIME)) {
				FragmentUtils.addFragment(getSupportFragmentManager(), new TimeFragment(),
						R.id.layout_content, false, null);
			} else if (mSetItemType.equals(SET_TEMPERATURE)) {
				FragmentUtils.addFragment(getSupportFragmentManager(), new TemperatureFragment(),
						R.id.layout_content, false, null);
			} else if (mSetItemType.equals(SET_RING)) {
				FragmentUtils.addFragment(getSupportFragmentManager(), new RingFragment(),
						R.id.layout_content, false, null);
			} else if (mSetItemType.equals(SET_AUTHORIZE)) {
				FragmentUtils.addFragment(getSupportFragmentManager(), new AuthorizeFragment(),
						R.id.layout_content, false, null);
			} else if (mSetItemType.equals(MAIN_CHART)) {
				FragmentUtils.addFragment(getSupportFragmentManager(), new ChartFragment(),
						R.id.layout_content, false, null);
			}
		}
	}

}
