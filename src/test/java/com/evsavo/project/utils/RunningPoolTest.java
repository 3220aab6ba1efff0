/*
 * Sets the timer length through RunningPool and reads it back three ways: the stored "h,m,s"
 * preference, the total in seconds, and the display text with its runs of spaces collapsed.
 */
package com.evsavo.project.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RunningPoolTest {

	@Test
	public void timerLengthAsTextAndSeconds() {
		Application app = RuntimeEnvironment.getApplication();
		RunningPool pool = RunningPool.getInstance();
		pool.setTime(app, "1,30,5");
		assertEquals("1,30,5", SPUtils.getStringPreference(app, "KEY_CUR_TIME", null));
		assertEquals(5405, pool.getTimeToSecond(app));
		// Spacing aside (the hour unit is "h " and a space follows it), fields are padded to two.
		assertEquals("01 h 30 min 05 sec", pool.getTimeToString(app).replaceAll(" +", " "));

		pool.setTime(app, "12,0,45");
		// 12 h and 45 s give 43200 + 45 = 43245 seconds, and the text keeps the two-digit hour 12
		// as it is.
		assertEquals(12 * 3600 + 45, pool.getTimeToSecond(app));
		assertEquals("12 h 00 min 45 sec", pool.getTimeToString(app).replaceAll(" +", " "));
	}
}
