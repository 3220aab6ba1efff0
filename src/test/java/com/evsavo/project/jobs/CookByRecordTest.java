package com.evsavo.project.jobs;

import com.emax.grillpro.R;
import com.evsavo.project.ui.TaskCompletedActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Cooking by the current record (beef, well done, 79 °C). */
public class CookByRecordTest extends HomeAppTest {

	@Test
	public void readingsShowUntilTheTargetOpensTheAlert() {
		startPaired("25");
		// On connect home starts the device: command, unit with the alert target, readings.
		assertPackets("hhhhhhhhhhhhhhhhhhhh", "UNITC-", "SEND");
		thermometer.clearReceivedPackets();

		click(home, R.id.main_start_time_btn);
		assertEquals("Stop", text(R.id.main_start_time_btn));
		assertEquals("00:00", text(R.id.main_cur_time));
		assertPackets("ALSET-", "SEND");
		assertEquals((79 - 1) * 10, thermometer.getAlertValue()); // the app's encoding of 79

		thermometer.setProbeTemperature(60);
		waitText(R.id.main_cur_time, "00:02");
		waitText(R.id.tv_curr_temp, "60");
		assertEquals(60, field(home.findViewById(R.id.main_progress_view), "currTemprature"));
		assertFalse(started(TaskCompletedActivity.class));

		thermometer.setProbeTemperature(80);
		waitUntil("alert", 5000, () -> started(TaskCompletedActivity.class));
		click(home, R.id.main_start_time_btn);
		assertEquals("Start", text(R.id.main_start_time_btn));
	}
}
