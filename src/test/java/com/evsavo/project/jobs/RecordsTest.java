/*
 * Drives the record setting screen opened from home and checks each change both on its rows and on
 * home's record texts. Picking a record, a doneness row, holding + or -, reset, add and remove run
 * in order on one screen; swipes and arrow taps move its pages. After the screen is destroyed, the
 * saved list and current record are reloaded from SPUtils to show the changes persisted. Page
 * offsets are read only after slidTo lets the slide run and draws a frame.
 */
package com.evsavo.project.jobs;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.emax.grillpro.R;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Records in settings: pick, doneness, hold +/-, reset, add, remove; all persists. */
public class RecordsTest extends SettingsScreenTest {

	@Test
	public void recordsArePickedChangedAddedAndRemoved() {
		View home = startApp().getWindow().getDecorView();
		ActivityController<ItemActivity> screen = openSettingToClose(home, R.id.set_record_item);
		View v = screen.get().getWindow().getDecorView();
		ViewGroup pages = v.findViewById(R.id.switch_content_layout);
		// One page before any record is added.
		assertEquals(1, pages.getChildCount());

		findText(v, "Lamb").performClick();
		settle();
		// The stored name is the resource key, while home shows the readable label.
		assertEquals("record_setting_type_name_lamb", SPUtils.getCurRecordInfo(app).getName());
		assertEquals("Lamb\nWell done", text(home, R.id.main_record_name_text));

		ViewGroup rows = v.findViewById(R.id.record_set_temperature_layout);
		// Picking the second row enables only that entry; all others read 0.
		rows.getChildAt(1).performClick();
		settle();
		List<RecordEntry> entries = RunningPool.getInstance().getRecordInfo().getRecordEntrys();
		for (int i = 0; i < entries.size(); i++) {
			assertEquals(i == 1 ? 1 : 0, entries.get(i).getEnable());
		}
		assertEquals("Lamb\nMedium well", text(home, R.id.main_record_name_text));

		// hold returns the value left shown once + is released: 76 becomes 78.
		assertEquals("78°C", hold(rows.getChildAt(1), R.id.record_set_temperature_add));
		assertEquals("78°C", text(home, R.id.main_record_params));
		// Reset brings the row back to 76, from which - lowers it to 74.
		click(v, R.id.record_set_temperature_reset);
		assertEquals("76°C", text(rows.getChildAt(1), R.id.record_set_temperature_value));
		assertEquals("74°C", hold(rows.getChildAt(1), R.id.record_set_temperature_reduce));
		assertEquals("74°C", text(home, R.id.main_record_params));

		// An empty name is refused with a toast and adds nothing.
		addRecord(v, "");
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		addRecord(v, "Ribs");
		// Adding Ribs makes a second page and selects it on home.
		assertEquals(2, pages.getChildCount());
		assertEquals("Ribs\nTemperature 1", text(home, R.id.main_record_name_text));
		// A held + whose gesture a parent takes over gets a cancel, and stops as on a release.
		View plus = rows.getChildAt(0).findViewById(R.id.record_set_temperature_add);
		long t = SystemClock.uptimeMillis();
		// A DOWN then CANCEL at the same time, as when a parent steals the gesture.
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		settle();
		String held = text(rows.getChildAt(0), R.id.record_set_temperature_value);
		// After a second the value must not have moved, so the repeat stopped on cancel.
		sleep(1000);
		settle();
		assertEquals(held, text(rows.getChildAt(0), R.id.record_set_temperature_value));
		// Ribs sits on the last page, so the right arrow starts hidden.
		assertEquals(R.drawable.icon_switch_right_hide, arrow(v, R.id.switch_right));
		click(v, R.id.switch_left);
		assertEquals(R.drawable.icon_switch_left_hide, arrow(v, R.id.switch_left));
		assertEquals(R.drawable.icon_switch_right_normal, arrow(v, R.id.switch_right));
		// The first swipe on the pages turns them, though its DOWN goes to a record cell.
		swipeLeft(v, "Chicken");
		assertEquals(R.drawable.icon_switch_right_hide, arrow(v, R.id.switch_right));
		assertEquals(R.drawable.icon_switch_left_normal, arrow(v, R.id.switch_left));

		addRecord(v, "Wings");
		click(v, R.id.record_set_remove);
		// The positive button confirms removal; Ribs then stays current on home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(findText(v, "Wings"));
		assertEquals("Ribs\nTemperature 1", text(home, R.id.main_record_name_text));

		screen.pause().stop().destroy();
		List<RecordInfo> saved = new ArrayList<>();
		SPUtils.setupRecordList(app, saved);
		// Nine records: eight others plus Ribs at index 8, Wings removed; Lamb at index 4 keeps 74
		// on its enabled second entry.
		assertEquals(9, saved.size());
		assertEquals("Ribs", saved.get(8).getName());
		RecordEntry lamb = saved.get(4).getRecordEntrys().get(1);
		assertEquals(74, lamb.getTemperatureValue());
		assertEquals(1, lamb.getEnable());
		assertEquals("Ribs", SPUtils.getCurRecordInfo(app).getName());
	}

	@Test
	public void arrowsAndSwipesStopOnAPage() {
		View home = startApp().getWindow().getDecorView();
		View v = openSetting(home, R.id.set_record_item).getWindow().getDecorView();
		for (int i = 1; i <= 9; i++) {
			addRecord(v, "R" + i);
		}
		// Nine more names give three pages, with the view on the last at two page widths.
		assertEquals(3, ((ViewGroup) v.findViewById(R.id.switch_content_layout)).getChildCount());
		View scroll = v.findViewById(R.id.switch_content_scroll), left = v.findViewById(R.id.switch_left);
		assertEquals(2 * scroll.getWidth(), slidTo(v, scroll));
		// Two quick taps on the left arrow, the second while the first still slides: the first page.
		left.performClick();
		left.performClick();
		assertEquals(0, slidTo(v, scroll));
		// A swipe over half a page ends on the second page, not a page past where the finger left.
		swipeLeft(v, "Chicken");
		assertEquals(scroll.getWidth(), slidTo(v, scroll));
	}

	/** The pages' offset once their slide has run; the test draws the frame that applies it. */
	private static int slidTo(View v, View scroll) {
		// 300 ms lets the slide run; render draws the frame that applies the scroll.
		idle(300);
		render(v);
		return scroll.getScrollX();
	}

	private static void addRecord(View v, String name) {
		click(v, R.id.record_set_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** A finger dragged left over half the pages' width, from the right of a record cell. */
	private static void swipeLeft(View v, String cellText) {
		View cell = findText(v, cellText);
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		// Starts 90% across the cell at its vertical middle.
		float x = at[0] + cell.getWidth() * 0.9f, y = at[1] + cell.getHeight() / 2f;
		int half = v.findViewById(R.id.switch_content_scroll).getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// MOVEs in 20 px steps up to half the width, times rising with distance, then UP at half.
		for (int dx = 20; dx <= half; dx += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + half, MotionEvent.ACTION_UP, x - half, y, 0));
		settle();
	}

	private static int arrow(View v, int id) {
		// The resource id the arrow's drawable was created from.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
