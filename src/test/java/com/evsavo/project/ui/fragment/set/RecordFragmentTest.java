/*
 * Builds a custom record whose three entries sit at 300, -30 and 299 °C, stores it as the current
 * record and opens the record settings screen directly by intent. Each entry is a row with add and
 * reduce buttons. The test checks which button is disabled at each bound. It then holds add on the
 * 299 row until the repeat stops and expects the display, the stored current record and the
 * buttons to agree on 300.
 */
package com.evsavo.project.ui.fragment.set;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.emax.grillpro.R;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.jobs.SettingsScreenTest;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A custom record's targets stay within -30..300: the button at a bound is disabled and the repeat stops. */
public class RecordFragmentTest extends SettingsScreenTest {

	private static void assertEnabled(View row, boolean add, boolean reduce) {
		assertEquals(add, row.findViewById(R.id.record_set_temperature_add).isEnabled());
		assertEquals(reduce, row.findViewById(R.id.record_set_temperature_reduce).isEnabled());
	}

	@Test
	public void customRecordStopsAtMinus30And300() {
		List<RecordEntry> entries = new ArrayList<>();
		for (int t : new int[] {300, -30, 299}) {
			// Only the first entry gets 1 as its last argument, because it is added while the list
			// is still empty.
			entries.add(new RecordEntry("T", t, 100, entries.isEmpty() ? 1 : 0));
		}
		RecordInfo mine = new RecordInfo("Mine", entries, 0);
		SPUtils.addRecordList(app, Collections.singletonList(mine));
		RunningPool.getInstance().setRecordInfo(mine);
		Intent intent = new Intent(app, ItemActivity.class).putExtra(ItemActivity.KEY_ITEM, ItemActivity.SET_RECORD);
		View v = launch(ItemActivity.class, intent).getWindow().getDecorView();
		settle();
		ViewGroup rows = v.findViewById(R.id.record_set_temperature_layout);
		assertEnabled(rows.getChildAt(0), false, true);
		assertEnabled(rows.getChildAt(1), true, false);
		assertEnabled(rows.getChildAt(2), true, true);

		assertEquals("300°C", hold(rows.getChildAt(2), R.id.record_set_temperature_add));
		// Two more settles give any leftover repeat the chance to push past 300 before the value
		// is read again.
		settle();
		settle();
		assertEquals("300°C", text(rows.getChildAt(2), R.id.record_set_temperature_value));
		assertEquals(300, SPUtils.getCurRecordInfo(app).getRecordEntrys().get(2).getTemperatureValue());
		assertEnabled(rows.getChildAt(2), false, true);
	}
}
