/*
 * Runs the BLEManager singleton against AppTest's simulated Thermometer. Requests issued before
 * the write channel is ready must fail with status -1 and send nothing. autoConnect must connect
 * only to a listed address, matching it whatever the letter case.
 */
package com.zalvelio.sportwatch.ble;

import com.evsavo.host.Thermometer;
import com.evsavo.project.AppTest;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The BLE manager's rules the pairing, reconnect and alert jobs rest on, without the screens. */
public class BLEManagerTest extends AppTest {

	@Test
	public void requestFailsUntilTheChannelIsReady() {
		BLEManager ble = BLEManager.getInstance();
		List<Integer> statuses = new ArrayList<>();
		BluetoothLERequest.alertSet(70, (status, ok) -> statuses.add(status));
		ble.connect(new BluetoothDeviceSearchResult(thermometer.getDevice(), Thermometer.DEFAULT_NAME, -60), null);
		BluetoothLERequest.alertSet(71, (status, ok) -> statuses.add(status)); // still connecting
		idle(1000);
		assertTrue(ble.isChannelWriteEnable());
		BluetoothLERequest.alertSet(72, (status, ok) -> statuses.add(status));
		idle(1000);
		// Both early requests report -1, and only the one sent after the channel opened reports 0
		// and reaches the thermometer.
		assertEquals(Arrays.asList(-1, -1, 0), statuses);
		assertEquals(1, thermometer.getReceivedPackets().size());
	}

	@Test
	public void autoConnectTakesOnlyAListedAddress() {
		Thermometer other = new Thermometer(app, "BBQ Other", "A4:C1:38:00:00:02");
		other.comeInRange();
		BLEManager.getInstance().autoConnect(Collections.singletonList("a4:c1:38:00:00:02"));
		idle(3000);
		assertTrue(other.isNotifying());
		assertFalse(thermometer.isConnected());
	}
}
