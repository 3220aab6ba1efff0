/*
 * Walks home's mode pop-up through record, temperature and timer modes, checking each time the
 * middle label and which ItemActivity setting a tap on the record texts opens. Each opened screen
 * is read from Robolectric's queue of started activities. The dial opens nothing while idle, and
 * opens the chart once start is pressed in record mode.
 */
package com.evsavo.project.jobs;

import android.content.Intent;

import com.emax.grillpro.R;
import com.evsavo.project.ui.ItemActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home's mode pop-up, the taps that open a mode's settings, and the dial's chart. */
public class HomeModesTest extends HomeAppTest {

	/**
	 * getNextStartedActivity takes the intent off the queue, so each click must start exactly one
	 * activity; if none started, i is null and the next line throws.
	 */
	private void assertOpens(int id, String item) {
		click(home, id);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(item, i.getStringExtra(ItemActivity.KEY_ITEM));
	}

	@Test
	public void popupSwitchesModesAndTapsOpenTheirScreens() {
		startHome();
		assertOpens(R.id.main_record_name_text, "SET_RECORD");
		assertOpens(R.id.main_record_params, "SET_RECORD");
		// Idle dial: the queue must stay empty.
		click(home, R.id.main_progress);
		assertNull("chart while idle", shadowOf(app).getNextStartedActivity());

		mode(R.id.main_pop_temperature);
		assertEquals("Temperature", text(R.id.main_middle_text));
		assertOpens(R.id.main_record_params, "SET_TEMPERATURE");

		mode(R.id.main_pop_time);
		assertEquals("Timer", text(R.id.main_middle_text));
		assertOpens(R.id.main_record_params, "SET_TIME");

		mode(R.id.main_pop_record);
		assertEquals("Record", text(R.id.main_middle_text));
		assertEquals("79°C", text(R.id.main_record_params));
		// Start is pressed first; without it the dial opens nothing, as the idle check above
		// shows.
		click(home, R.id.main_start_time_btn);
		assertOpens(R.id.main_progress, "MAIN_CHART");
	}
}
