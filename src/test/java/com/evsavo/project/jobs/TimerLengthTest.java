/*
 * Sets the timer length by dragging the hour, minute and second wheels on the settings screen. It
 * then checks the "h,m,s" preference, RunningPool's total in seconds, and that reopening the
 * screen restores each wheel position.
 */
package com.evsavo.project.jobs;

import android.view.View;

import com.emax.grillpro.R;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The timer length is set on hour, minute and second wheels and stored as "h,m,s". */
public class TimerLengthTest extends SettingsScreenTest {

	@Test
	public void wheelsSetAndStoreTheTime() {
		View main = startApp().getWindow().getDecorView();
		View v = openSetting(main, R.id.set_timing_item).getWindow().getDecorView();
		turn(v, R.id.wheel_view_hour, 1);
		turn(v, R.id.wheel_view_minute, 30);
		turn(v, R.id.wheel_view_second, 5);
		assertEquals("1,30,5", SPUtils.getStringPreference(app, "KEY_CUR_TIME", null));
		// 1 h 30 min 5 s is 3600 + 1800 + 5 = 5405 seconds.
		assertEquals(5405, RunningPool.getInstance().getTimeToSecond(app));

		View again = openSetting(main, R.id.set_timing_item).getWindow().getDecorView();
		assertEquals(1, item(again, R.id.wheel_view_hour));
		assertEquals(30, item(again, R.id.wheel_view_minute));
		assertEquals(5, item(again, R.id.wheel_view_second));
	}
}
