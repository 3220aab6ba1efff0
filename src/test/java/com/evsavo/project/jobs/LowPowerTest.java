package com.evsavo.project.jobs;

import com.emax.grillpro.R;
import com.evsavo.project.ui.TaskCompletedActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The thermometer's low-power report opens the alert screen with the low-power text. */
public class LowPowerTest extends BaseJobTest {

	@Test
	public void lowPowerReportOpensAlertWithLowPowerText() {
		startConnected();
		// the app listens for good: a report on a later link still reaches it
		thermometer.dropLink();
		idle(5000);
		assertTrue(thermometer.reportLowPower());
		idle(200);
		TaskCompletedActivity alert = openStarted(TaskCompletedActivity.class);
		assertEquals(app.getString(R.string.main_low_power), text(alert.getWindow().getDecorView(), R.id.show_text));
	}
}
