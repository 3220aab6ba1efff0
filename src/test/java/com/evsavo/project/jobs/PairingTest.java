/*
 * Runs the pair screen, opened from home's pair text, against the simulated thermometer. A found
 * thermometer is connected, its address saved, the screen closed and the icon turned green; unbind
 * clears the address and keeps the link down past the auto-connect retry. A search that finds
 * nothing re-enables the button once the scan period ends. Closing the screen mid-search stops the
 * search, but closing it mid-connect keeps that link.
 */
package com.evsavo.project.jobs;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.emax.grillpro.R;
import com.evsavo.host.Thermometer;
import com.evsavo.project.ui.PairActivity;
import com.evsavo.project.utils.SPUtils;
import com.zalvelio.sportwatch.ble.BLEManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing from the pair text on home: search and bind, unbind, a search that ends. */
public class PairingTest extends BaseJobTest {

	@Test
	public void searchBindsThermometerAndUnbindForgetsIt() {
		View home = startHome();
		PairActivity pair = openPair(home);
		Button button = (Button) pair.findViewById(R.id.bluetooth_search_btn);
		assertEquals("Search", button.getText().toString());
		button.performClick();
		// The button stays disabled while the search runs.
		assertFalse(button.isEnabled());
		idle(1000);
		assertTrue(thermometer.isNotifying());
		assertEquals(Thermometer.DEFAULT_ADDRESS, SPUtils.getBindedDevice(app));
		assertTrue(pair.isFinishing());
		assertEquals(R.drawable.icon_bluetooth_green, icon(pair));

		pair = openPair(home); // reopened while connected
		button = (Button) pair.findViewById(R.id.bluetooth_search_btn);
		assertEquals("Unbind", button.getText().toString());
		button.performClick();
		// Waits past BLEManager's auto-connect retry by 2 s, so a reconnect attempt would already
		// have shown.
		idle(BLEManager.AUTO_CONNECT_RETRY_MS + 2000); // nothing connects it again
		assertEquals("", SPUtils.getBindedDevice(app));
		assertFalse(BLEManager.getInstance().isChannelWriteEnable());
		assertFalse(thermometer.isConnected());
		assertEquals(R.drawable.icon_bluetooth, icon(pair));
		assertEquals("Search", button.getText().toString());
		assertFalse(pair.isFinishing());
	}

	@Test
	public void searchThatFindsNothingEnablesButtonAgain() {
		thermometer.goOutOfRange();
		PairActivity pair = openPair(startHome());
		Button button = (Button) pair.findViewById(R.id.bluetooth_search_btn);
		button.performClick();
		// 100 ms before the scan period ends the button is still off; 100 ms after it, it is on
		// again.
		idle(BLEManager.SCAN_PERIOD_MS - 100);
		assertFalse(button.isEnabled());
		idle(200);
		assertTrue(button.isEnabled());
		assertFalse(pair.isFinishing());
	}

	@Test
	public void leavingStopsTheSearchButKeepsAConnectUnderWay() {
		// left mid-search: the thermometer in range later is not connected
		thermometer.goOutOfRange();
		startHome();
		ActivityController<PairActivity> pair = Robolectric.buildActivity(PairActivity.class).setup();
		pair.get().findViewById(R.id.bluetooth_search_btn).performClick();
		idle(1000);
		pair.pause().stop().destroy();
		thermometer.comeInRange();
		idle(2000);
		assertFalse("a search of a closed screen connected", thermometer.isConnected());

		// left while the thermometer found connects: that link stays
		ShadowChoreographer.setPaused(true); // no frames that move the clock while the search spins
		pair = Robolectric.buildActivity(PairActivity.class).setup();
		pair.get().findViewById(R.id.bluetooth_search_btn).performClick();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The LE scan callback list empties once the search stops scanning, here on finding the
		// thermometer.
		waitUntil("connect asked", 5000, () -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
		pair.pause().stop().destroy();
		idle(2000);
		assertTrue(thermometer.isNotifying());
		// One connection: the link made for the closed screen is kept, not dropped and redone.
		assertEquals(1, thermometer.getConnectionCount());
	}

	private PairActivity openPair(View home) {
		// performClick returns true only when a click listener handled the tap.
		assertTrue(pairText(home).performClick());
		return openStarted(PairActivity.class);
	}

	private static int icon(PairActivity pair) {
		// The resource id the state icon's drawable was created from.
		return shadowOf(((ImageView) pair.findViewById(R.id.ble_state)).getDrawable()).getCreatedFromResId();
	}
}
