/*
 * Checks the state a fresh install reaches on first start. The stored current record is the beef
 * default and RunningPool has picked ringtone 7, named Ethereal. The home screen shows no reading
 * ("---"), the beef record's well-done name and its 79°C target, and the pair text is animating.
 */
package com.evsavo.project.jobs;

import android.view.View;
import android.widget.TextView;

import com.emax.grillpro.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The first run writes the default records, makes the first current and picks a ringtone;
 * the pair text animates while no thermometer is connected.
 */
public class StartTest extends BaseJobTest {

	@Test
	public void firstRunShowsDefaultRecordAndNoTemperature() {
		View home = startHome();
		// The ringtone may not be picked yet when startHome returns, so the test polls for it for
		// up to 3 s before reading any first-run state.
		waitUntil("default ringtone", 3000, () -> RunningPool.getInstance().getRingInfo(app) != null);

		RecordInfo current = SPUtils.getCurRecordInfo(app);
		assertNotNull(current);
		assertEquals("record_setting_type_name_beef", current.getName());
		assertEquals("7", RunningPool.getInstance().getRingInfo(app).getId());
		assertEquals("Ethereal", RunningPool.getInstance().getRingInfo(app).getName());
		assertEquals("---", ((TextView) home.findViewById(R.id.tv_curr_temp)).getText().toString());
		assertEquals("Beef\nWell done", ((TextView) home.findViewById(R.id.main_record_name_text)).getText().toString());
		assertEquals("79°C", ((TextView) home.findViewById(R.id.main_record_params)).getText().toString());
		assertTrue(animates(pairText(home)));
	}
}
