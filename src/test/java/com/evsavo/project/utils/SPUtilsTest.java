/*
 * Reads and writes records through SPUtils, comparing them in describe's form: name/default, then
 * each entry as name:temperature:initial temperature:enable. read() hands setupRecordList an empty
 * list to fill, so it shows both the built-in defaults when nothing is stored and whatever
 * addRecordList wrote. The current record is kept apart from the list and is null on a fresh
 * store.
 */
package com.evsavo.project.utils;

import android.content.Context;

import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The record list and the current record as SPUtils writes and reads them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app tests' sandbox, so it is reused
public class SPUtilsTest {
	/**
	 * The runner gives each test a fresh application, so preferences written in one test do not
	 * reach the next.
	 */
	private final Context c = RuntimeEnvironment.getApplication();

	private static String describe(RecordInfo r) {
		StringBuilder s = new StringBuilder(r.getName() + "/" + r.getDefault());
		for (RecordEntry e : r.getRecordEntrys()) {
			s.append(" ").append(e.getName()).append(":").append(e.getTemperatureValue()).append(":")
					.append(e.getInittemperatureValue()).append(":").append(e.getEnable());
		}
		return s.toString();
	}

	private List<String> read() {
		List<RecordInfo> list = new ArrayList<>();
		SPUtils.setupRecordList(c, list);
		List<String> out = new ArrayList<>();
		for (RecordInfo r : list) {
			out.add(describe(r));
		}
		return out;
	}

	@Test
	public void defaultsAndWrittenListReadBack() {
		List<String> defaults = read();
		// With nothing stored there are eight built-in records; the first is beef with five
		// doneness entries, of which only the first is enabled.
		assertEquals(8, defaults.size());
		assertEquals("record_setting_type_name_beef/1 record_setting_type_cooked_fully:79:79:1"
				+ " record_setting_type_cooked_WELL:76:76:0 record_setting_type_cooked_seven:73:73:0"
				+ " record_setting_type_cooked_semi:68:68:0 record_setting_type_cooked_third:65:65:0", defaults.get(0));
		assertEquals("record_setting_type_name_hamburger/1 record_setting_type_cooked_fully:73:73:1", defaults.get(7));

		RecordInfo ribs = new RecordInfo("Ribs", new ArrayList<>(Arrays.asList(
				new RecordEntry("Temperature ", -30, 100, 0), new RecordEntry("Temperature ", 300, 100, 1))), 0);
		RecordInfo fish = new RecordInfo("record_setting_type_name_fish", new ArrayList<>(Arrays.asList(
				new RecordEntry("record_setting_type_cooked_fully", 74, 72, 1))), 1);
		SPUtils.addRecordList(c, Arrays.asList(ribs, fish));
		assertEquals(Arrays.asList(describe(ribs), describe(fish)), read());

		SPUtils.setCurRecordInfo(c, ribs);
		assertEquals(describe(ribs), describe(SPUtils.getCurRecordInfo(c)));
	}

	@Test
	public void brokenEntriesAndEmptyRecordsAreDropped() {
		assertNull(SPUtils.getCurRecordInfo(c));
		// The stored text holds three records, A, B and C. A's second entry has too few fields and
		// is dropped, and B has no entries and is dropped too. C's empty default reads back as 0.
		SPUtils.setEntryPreference(c, "KEY_RECORD", "A@0@x#-#1#-#2#-#1\u00a7y#-#5\u222eB@1@\u222eC@@z#-#3#-#3#-#0");
		assertEquals(Arrays.asList("A/0 x:1:2:1", "C/0 z:3:3:0"), read());
		SPUtils.setEntryPreference(c, "KEY_CURRENT_RECORD", "B@1@");
		assertNull(SPUtils.getCurRecordInfo(c));
	}
}
