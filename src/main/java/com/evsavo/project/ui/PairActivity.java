/*
 * An activity that shows PairFragment inside the layout_content container of the activity_main
 * layout.
 */
package com.evsavo.project.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evsavo.project.ui.fragment.PairFragment;
import com.evsavo.project.utils.FragmentUtils;
import com.emax.grillpro.R;

/**
 * Hosts the pairing screen, opened from the pair text on home.
 */
public class PairActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout holds the layout_content container that the fragment is added to.
		super.setContentView(R.layout.activity_main);

		FragmentUtils.addFragment(getSupportFragmentManager(), new PairFragment(),
				R.id.layout_content, false, null);
	}

}
