/*
 * Feeds 20-byte zero-padded packets to BluetoothDataParser, and the Action helper records which
 * registered action got each one. parse returns how many actions handled a packet. One-time
 * actions are removed after one answer, oldest first, and receiver actions keep getting packets
 * until clearConnectionBound drops them; persistent ones survive that call. clearConnectionBound
 * returns the one-time actions still waiting.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Routing of the thermometer's packets by their first two letters. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDataParserTest {
	private final BluetoothDataParser parser = new BluetoothDataParser();
	private final List<String> got = new ArrayList<>();

	@Test
	public void oneTimeActionsAreAnsweredOnceOldestFirst() {
		parser.register(new Action("first", "EN", false, null));
		parser.register(new Action("second", "EN", false, null));
		parser.register(new Action("unit", "UN", false, null));
		assertEquals(1, parser.parse(packet("ENONOK")));
		assertEquals(1, parser.parse(packet("ENONOK")));
		assertEquals(0, parser.parse(packet("ENONOK")));
		assertEquals(0, parser.parse(packet("GORIDA001"))); // no one waits for it
		// A packet shorter than the two-letter code matches nothing.
		assertEquals(0, parser.parse(new byte[] { 'E' }));
		assertEquals(Arrays.asList("first:ENONOK", "second:ENONOK"), got);
		// Only the "UN" action is left waiting.
		assertEquals(1, parser.size());
	}

	@Test
	public void receiversStayAndPersistentOnesOutliveTheLink() {
		OnBleRequestCallback<Void> home = (status, result) -> { };
		parser.register(new Action("old", "OK", true, home));
		// Registered with the same callback as "old", it takes that action's place, so "old" never
		// appears in got.
		parser.register(new Action("home", "OK", true, home)); // the same request again replaces it
		parser.register(new Action("chart", "OK", true, (status, result) -> { }));
		parser.registerPersistent(new Action("low", "SE", true, null));
		Action unanswered = new Action("alert", "AL", false, null);
		parser.register(unanswered);
		// Two receivers match "OK"; the one-time "AL" action is not answered and stays pending.
		assertEquals(2, parser.parse(packet("OKZ025000C")));
		assertEquals(2, parser.parse(packet("OKZ026000C")));
		assertEquals(1, parser.parse(packet("SENDLO")));

		assertEquals(Collections.singletonList(unanswered), parser.clearConnectionBound());
		assertEquals(0, parser.parse(packet("OKZ027000C")));
		assertEquals(1, parser.parse(packet("SENDLO")));
		assertEquals(Arrays.asList("home:OKZ025000C", "chart:OKZ025000C", "home:OKZ026000C",
				"chart:OKZ026000C", "low:SENDLO", "low:SENDLO"), got);
	}

	private static byte[] packet(String text) {
		// copyOf pads with zero bytes, and onParserResultData trims them off, so the padding never
		// shows in got.
		return Arrays.copyOf(text.getBytes(), 20); // padded with zeros, as the thermometer sends it
	}

	/** An action that notes each packet it gets. */
	private class Action extends BaseAction<Void> {
		private final String name;
		/**
		 * True makes the action a receiver that stays registered after answering.
		 */
		private final boolean receiver;

		Action(String name, String code, boolean receiver, OnBleRequestCallback<Void> callback) {
			this.name = name;
			this.receiver = receiver;
			setAction(code);
			setOnBleRequestCallback(callback);
		}

		@Override
		public void onPrepareBodyData(byte[] data) {
		}

		@Override
		public void onParserResultData(byte[] data) {
			got.add(name + ":" + new String(data).trim());
		}

		@Override
		public boolean isRevice() {
			return receiver;
		}
	}
}
