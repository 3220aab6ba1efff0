package com.evsavo.project.jobs;

import android.view.View;

import com.emax.grillpro.R;
import com.zalvelio.sportwatch.ble.BLEManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bound thermometer is connected again at start and after a loss; "---" 5 s after. */
public class ReconnectTest extends BaseJobTest {

	@Test
	public void boundThermometerIsConnectedAgainAtStartAndAfterLoss() {
		View home = startConnected();
		assertStartPackets();
		assertEquals("25", text(home, R.id.tv_curr_temp));
		assertFalse(animates(pairText(home)));

		thermometer.clearReceivedPackets();
		thermometer.dropLink();
		idle(BLEManager.AUTO_CONNECT_RETRY_MS + 1000);
		assertEquals(2, thermometer.getConnectionCount());
		assertStartPackets();

		thermometer.setProbeTemperature(30);
		idle(1000);
		thermometer.goOutOfRange();
		idle(200);
		assertEquals("30", text(home, R.id.tv_curr_temp));
		assertTrue(animates(pairText(home)));
		waitUntil("no temperature", 6000, () -> "---".equals(text(home, R.id.tv_curr_temp)));
	}

	/** The start the app sends on each connect: command, unit and alert target, readings. */
	private void assertStartPackets() {
		List<String> sent = new ArrayList<>();
		for (String p : thermometer.getReceivedPackets()) {
			sent.add(p.substring(0, 4));
		}
		assertEquals(Arrays.asList("hhhh", "UNIT", "SEND"), sent);
	}
}
