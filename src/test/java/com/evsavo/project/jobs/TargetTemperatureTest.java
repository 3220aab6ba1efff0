/*
 * Sets the target temperature through the three digit wheels on the settings screen and checks
 * that it is both stored and read back by RunningPool in °C.
 */
package com.evsavo.project.jobs;

import android.view.View;

import com.emax.grillpro.R;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The target temperature is set on three wheels and stored in °C. */
public class TargetTemperatureTest extends SettingsScreenTest {

	@Test
	public void wheelsSetAndStoreTheTarget() {
		View main = startApp().getWindow().getDecorView();
		View v = openSetting(main, R.id.set_temperature_item).getWindow().getDecorView();
		assertEquals("°C", text(v, R.id.tem_unit_text));

		turn(v, R.id.wheel_view_hundred, 1);
		turn(v, R.id.wheel_view_ten, 5);
		assertEquals(150, SPUtils.getIntPreference(app, "KEY_CUR_TEMPERATURE", 0));
		assertEquals(150, RunningPool.getInstance().getTemperature(app));

		View again = openSetting(main, R.id.set_temperature_item).getWindow().getDecorView();
		// The hundreds wheel's position is one past its digit, so 1xx shows as position 2, because
		// its first position serves negative values; the ten and one wheels' positions equal their
		// digits.
		assertEquals(2, item(again, R.id.wheel_view_hundred));
		assertEquals(5, item(again, R.id.wheel_view_ten));
		assertEquals(0, item(again, R.id.wheel_view_one));
	}
}
