/*
 * Runs a cook in temperature mode, with a 50 °C target stored before the app starts. It checks the
 * packets sent at the start of the cook and that the alert opens only after the probe passes the
 * target.
 */
package com.evsavo.project.jobs;

import com.emax.grillpro.R;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.utils.RunningPool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Cooking by the target temperature set in settings. */
public class CookByTemperatureTest extends HomeAppTest {

	@Test
	public void targetFromSettingsIsSentAndOpensTheAlert() {
		RunningPool.getInstance().setTemperature(app, 50);
		startPaired("25");
		mode(R.id.main_pop_temperature);
		assertEquals("Temperature", text(R.id.main_middle_text));
		assertEquals("50°C", text(R.id.main_record_params));
		thermometer.clearReceivedPackets();

		click(home, R.id.main_start_time_btn);
		assertEquals("Stop", text(R.id.main_start_time_btn));
		assertEquals("00:00", text(R.id.main_cur_time));
		assertPackets("ALSET-", "SEND");
		// The thermometer is expected to hold (50 - 1) × 10 = 490 for the 50 °C target.
		assertEquals((50 - 1) * 10, thermometer.getAlertValue());

		// At 49 °C the probe is still below the target, so the timer runs on without an alert.
		thermometer.setProbeTemperature(49);
		waitText(R.id.main_cur_time, "00:01");
		waitText(R.id.tv_curr_temp, "49");
		assertFalse(started(TaskCompletedActivity.class));

		thermometer.setProbeTemperature(51);
		waitUntil("alert", 5000, () -> started(TaskCompletedActivity.class));
		click(home, R.id.main_start_time_btn);
		assertEquals("Start", text(R.id.main_start_time_btn));
	}
}
