/*
 * Runs the home screen's timer mode against the real clock. The length is set through RunningPool
 * before the home screen starts, then the start and pause buttons are clicked and the
 * remaining-time text is polled. The first test counts the TaskCompletedActivity launches the
 * shadow application recorded and checks that activity's single-top launch mode. The second test
 * changes the length while the screen is up and relies on the time-change broadcast to redraw it.
 */
package com.evsavo.project.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.emax.grillpro.R;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.utils.RunningPool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The timer counts the set time down, pauses, resumes, alerts at zero and resets. */
public class TimerTest extends HomeAppTest {

	@Test
	public void countsDownPausesResumesAndAlertsAtZero() throws Exception {
		RunningPool.getInstance().setTime(app, "0,0,3");
		startHome();
		mode(R.id.main_pop_time);
		assertEquals("00m 03s", text(R.id.main_record_params));

		click(home, R.id.main_start_time_btn);
		assertEquals("00:03 left", text(R.id.main_cur_time));
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_pause_time_btn).getVisibility());
		// Each step waits for the next whole second to appear instead of sleeping a fixed time, so
		// scheduling jitter does not fail the test.
		waitText(R.id.main_cur_time, "00:02 left");

		// Pause holds the count and resume goes on from it.
		click(home, R.id.main_pause_time_btn);
		assertEquals("Start", text(R.id.main_pause_time_btn));
		// 1.5 s is longer than one tick, so a count that kept running while paused would show
		// 00:01 here.
		sleep(1500);
		settle();
		assertEquals("00:02 left", text(R.id.main_cur_time));
		click(home, R.id.main_pause_time_btn);
		assertEquals("00:02 left", text(R.id.main_cur_time));
		waitText(R.id.main_cur_time, "00:01 left");

		// Stop resets; a new start runs to zero.
		click(home, R.id.main_start_time_btn);
		assertEquals("Start", text(R.id.main_start_time_btn));
		assertEquals("00:03 left", text(R.id.main_cur_time));
		assertEquals(View.GONE, home.findViewById(R.id.main_pause_time_btn).getVisibility());
		assertFalse(started(TaskCompletedActivity.class));

		click(home, R.id.main_start_time_btn);
		// A 3 s timer needs at least 3 s to reach zero; the 6 s limit leaves room for delay.
		waitUntil("alert", 6000, () -> started(TaskCompletedActivity.class));
		// Zero opens the alert once, and later redraws open it no more.
		SetChangeBroadCast.sendSetBroadcast(app, SetChangeBroadCast.ACTION_TIME_CHANGE);
		mode(R.id.main_pop_record);
		mode(R.id.main_pop_time);
		int alerts = 0;
		// Drains every started activity recorded so far and counts only alerts; the broadcast and
		// the two mode switches above must not add a second one.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			alerts += i.getComponent().getClassName().equals(TaskCompletedActivity.class.getName()) ? 1 : 0;
		}
		assertEquals(1, alerts);
		ActivityInfo alert = app.getPackageManager().getActivityInfo(
				new ComponentName(app, TaskCompletedActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, alert.launchMode);
	}

	@Test
	public void remainingTextShowsHoursOnlyWhenThereAreAny() {
		RunningPool.getInstance().setTime(app, "1,2,5");
		startHome();
		mode(R.id.main_pop_time);
		assertEquals("01h 02m 05s", text(R.id.main_record_params));
		assertEquals("01 h 02:05 left", text(R.id.main_cur_time));

		RunningPool.getInstance().setTime(app, "0,10,0");
		SetChangeBroadCast.sendSetBroadcast(app, SetChangeBroadCast.ACTION_TIME_CHANGE);
		settle();
		assertEquals("10m 00s", text(R.id.main_record_params));
		assertEquals("10:00 left", text(R.id.main_cur_time));
	}
}
