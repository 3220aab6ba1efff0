package com.evsavo.project.jobs;

import android.content.Intent;
import android.view.View;

import com.emax.grillpro.R;
import com.evsavo.project.AppTest;
import com.evsavo.project.utils.SPUtils;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the home screen's jobs: the app started, with or without the bound thermometer. */
public abstract class HomeAppTest extends AppTest {
	protected View home;

	protected void startHome() {
		home = startApp().getWindow().getDecorView();
	}

	/** Starts with the thermometer bound, as pairing leaves it, and waits for its first reading. */
	protected void startPaired(String reading) {
		SPUtils.setBindedDevice(app, thermometer.getAddress());
		startHome();
		waitText(R.id.tv_curr_temp, reading);
	}

	protected String text(int id) {
		return text(home, id);
	}

	protected void waitText(int id, String expected) {
		waitUntil(expected, 10000, () -> expected.equals(text(id)));
	}

	/** Picks a mode in home's pop-up (the middle of the action bar). */
	protected void mode(int popItem) {
		assertTrue(((View) home.findViewById(R.id.main_middle_text).getParent()).performClick());
		click(shadowOf(app).getLatestPopupWindow().getContentView(), popItem);
	}

	protected boolean started(Class<?> c) {
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i != null && i.getComponent().getClassName().equals(c.getName());
	}

	protected void assertPackets(String... starts) {
		java.util.List<String> p = thermometer.getReceivedPackets();
		assertEquals(p.toString(), starts.length, p.size());
		for (int i = 0; i < starts.length; i++) {
			assertEquals(starts[i], p.get(i).substring(0, starts[i].length()));
		}
	}
}
