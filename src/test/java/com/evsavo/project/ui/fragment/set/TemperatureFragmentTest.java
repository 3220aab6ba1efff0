/*
 * Opens the target temperature screen by intent with the unit preference preset, turns the
 * hundreds, tens and ones wheels, and checks the wheel positions and the stored °C value after
 * each turn. The hundreds wheel's position runs one past its digit, with position 0 for negative
 * values. Values beyond -25..300 °C snap to the bound, and in °F the wheels show the converted
 * value while the store keeps °C.
 */
package com.evsavo.project.ui.fragment.set;

import android.content.Intent;
import android.view.View;

import com.elbevik.android4g2.widget.wheel.WheelView;
import com.emax.grillpro.R;
import com.evsavo.project.jobs.SettingsScreenTest;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The target wheels snap to -25..300 °C or -13..572 °F and store °C. */
public class TemperatureFragmentTest extends SettingsScreenTest {

	private View open(String unit) {
		SPUtils.setEntryPreference(app, "KEY_TEMPERATURE_UNIT", unit);
		Intent intent = new Intent(app, ItemActivity.class).putExtra(ItemActivity.KEY_ITEM, ItemActivity.SET_TEMPERATURE);
		View v = launch(ItemActivity.class, intent).getWindow().getDecorView();
		settle();
		return v;
	}

	private void assertWheels(View v, int hundred, int ten, int one, int storedC) {
		assertEquals(hundred, item(v, R.id.wheel_view_hundred));
		assertEquals(ten, item(v, R.id.wheel_view_ten));
		assertEquals(one, item(v, R.id.wheel_view_one));
		assertEquals(storedC, SPUtils.getIntPreference(app, "KEY_CUR_TEMPERATURE", 0));
	}

	@Test
	public void celsiusSnapsBelowMinAndAboveMaxAndRestoresInside() {
		View v = open("C");
		turn(v, R.id.wheel_view_hundred, -1);
		turn(v, R.id.wheel_view_ten, 5); // -50
		assertWheels(v, 0, 2, 5, -25);
		turn(v, R.id.wheel_view_hundred, 4); // 325
		assertWheels(v, 4, 0, 0, 300);
		assertEquals(1, ((WheelView) v.findViewById(R.id.wheel_view_ten)).getViewAdapter().getItemsCount());
		turn(v, R.id.wheel_view_hundred, -1); // 200
		assertWheels(v, 3, 0, 0, 200);
		assertEquals(10, ((WheelView) v.findViewById(R.id.wheel_view_one)).getViewAdapter().getItemsCount());
	}

	@Test
	public void fahrenheitSnapsAndStoresCelsius() {
		View v = open("F");
		assertWheels(v, 1, 3, 2, 0); // 32 °F
		turn(v, R.id.wheel_view_hundred, 6); // 632
		// 632 °F is above 572, so the wheels snap to 572 (positions 6, 7, 2) and 300 °C is stored.
		assertWheels(v, 6, 7, 2, 300);
		turn(v, R.id.wheel_view_hundred, -6); // -72
		assertWheels(v, 0, 1, 3, -25);
		turn(v, R.id.wheel_view_hundred, 3); // 213 °F
		// 213 °F is 100.56 °C, stored rounded as 101.
		assertWheels(v, 3, 1, 3, 101);
	}
}
