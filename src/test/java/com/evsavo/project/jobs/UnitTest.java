package com.evsavo.project.jobs;

import com.emax.grillpro.R;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.zalvelio.sportwatch.ble.BluetoothLERequest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The °C / °F toggle in settings; screens convert; the device follows the app's unit. */
public class UnitTest extends HomeAppTest {

	@Test
	public void fahrenheitIsStoredShownAndKeptOnTheDevice() {
		RunningPool.getInstance().setTemperature(app, 100);
		startPaired("25");
		click(home, R.id.menu_set);
		assertEquals("100°C", text(R.id.set_temperature_text));
		thermometer.clearReceivedPackets();

		click(home, R.id.set_unit_f);
		assertEquals("F", SPUtils.getStringPreference(app, "KEY_TEMPERATURE_UNIT", "C"));
		assertEquals("212°F", text(R.id.set_temperature_text));
		assertEquals("174°F", text(R.id.main_record_params));
		assertEquals("°F", text(R.id.tv_curr_unit));
		assertPackets("UNITF-");
		assertEquals((174 - 1) * 10, thermometer.getAlertValue());
		waitText(R.id.tv_curr_temp, "77");

		// The device turns to °C (as another phone could set it); its next reading brings F back.
		BluetoothLERequest.changeUnit(true, 0, (status, ok) -> { });
		waitUntil("unit sent back", 5000, () -> thermometer.getReceivedPackets().size() == 3);
		assertPackets("UNITF-", "UNITC-", "UNITF-");
		assertEquals('F', thermometer.getUnit());
		waitText(R.id.tv_curr_temp, "77");
	}
}
