/*
 * Checks, under Robolectric, that each thermometer action builds the exact 20-byte request the
 * device expects and reads its replies into the right result. The packet helper builds expected
 * requests, and the reply helper feeds reply text to an action and collects what its callback
 * delivers. Requests are compared byte for byte; replies cover good, short, malformed and wrongly
 * prefixed text.
 */
package com.zalvelio.sportwatch.ble.action.impl;

import android.os.Looper;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.entity.RidHolder;
import com.zalvelio.sportwatch.ble.action.entity.TempHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The thermometer's request packets and the parsing of its replies. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	@Test
	public void requestPackets() {
		// UNIT, C/F at 4, '-', (value - 1) * 10 little-endian at 6-7, END at 17-19.
		assertArrayEquals(packet("UNITC-", 0x16, 0x03), ChangeUnit.newInstance(true, 80).onBodyData());
		// Here (-12 - 1) * 10 = -130, which as a 16-bit value is 0xFF7E, so 0x7E then 0xFF.
		assertArrayEquals(packet("UNITF-", 0x7E, 0xFF), ChangeUnit.newInstance(false, -12).onBodyData());
		// (3 - 1) * 10 = 20 = 0x14, with a zero high byte.
		assertArrayEquals(packet("ALSET-", 0x14, 0x00), AlertSet.newInstance(3).onBodyData());
		// "SEND" is followed by two zero bytes, and END still sits at 17-19.
		assertArrayEquals(packet("SEND\0\0"), SendTemp.newInstance().onBodyData());
		assertArrayEquals(packet("RID-\0\0"), ReadIdAction.newInstance().onBodyData());
		byte[] h = new byte[20];
		Arrays.fill(h, (byte) 'h');
		// This request is twenty 'h' with no END, unlike the framed packets above.
		assertArrayEquals(h, SendCommand.newInstance().onBodyData());
		assertArrayEquals(new byte[20], LowPower.newInstance().onBodyData());
	}

	@Test
	public void temperatureReplies() {
		// Trailing zero padding after the unit letter does not stop the parse.
		TempHolder t = reply(SendTemp.newInstance(), "OKZ025000C\0\0\0\0\0\0\0\0\0\0");
		assertTrue(t.isTempNor());
		assertTrue(t.isPositiveTemp());
		assertEquals(25, t.getTempValue());
		assertEquals("C", t.getTempUnit());

		// 'N' makes the value negative and marks the reading as not positive.
		t = reply(SendTemp.newInstance(), "OKN025000F");
		assertTrue(t.isTempNor());
		assertFalse(t.isPositiveTemp());
		assertEquals(-25, t.getTempValue());
		assertEquals("F", t.getTempUnit());

		// Text cut off before the unit letter, a non-digit in the value, and a wrong prefix each
		// give a reading that is not normal.
		assertFalse(reply(SendTemp.newInstance(), "OKZ025").isTempNor());
		assertFalse(reply(SendTemp.newInstance(), "OKZ0x5000C").isTempNor());
		assertFalse(reply(SendTemp.newInstance(), "NO").isTempNor());
	}

	@Test
	public void otherReplies() {
		RidHolder rid = reply(ReadIdAction.newInstance(), "GORIDA001");
		assertTrue(rid.isSuccess());
		assertEquals("A001", rid.getRid());
		// The id needs four characters after "GORID"; a short id or another prefix fails.
		assertFalse(reply(ReadIdAction.newInstance(), "GORIDA0").isSuccess());
		assertFalse(reply(ReadIdAction.newInstance(), "GOXXXA001").isSuccess());

		assertTrue(reply(ChangeUnit.newInstance(true, 1), "UNITOK"));
		assertFalse(reply(ChangeUnit.newInstance(true, 1), "UNITNO"));
		assertTrue(reply(AlertSet.newInstance(1), "ALSETOK"));
		assertFalse(reply(AlertSet.newInstance(1), "ALSETNO"));
		assertTrue(reply(SendCommand.newInstance(), "ENONOK"));
		assertFalse(reply(SendCommand.newInstance(), "ENONO"));
		// "SENDLO" is matched despite zero padding; "SENDL" is one character short.
		assertTrue(reply(LowPower.newInstance(), "SENDLO\0\0"));
		assertFalse(reply(LowPower.newInstance(), "SENDL"));
	}

	/** A 20-byte packet: head, then the bytes from index 6, and END at 17-19. */
	private static byte[] packet(String head, int... from6) {
		byte[] p = new byte[20];
		// ISO-8859-1 maps each char, '\0' included, to one byte, so the copied length equals
		// head.length().
		System.arraycopy(head.getBytes(StandardCharsets.ISO_8859_1), 0, p, 0, head.length());
		for (int i = 0; i < from6.length; i++) p[6 + i] = (byte) from6[i];
		p[17] = 'E';
		p[18] = 'N';
		p[19] = 'D';
		return p;
	}

	/** Hands the action its reply; the result arrives on the main looper, not before. */
	private static <T> T reply(BaseAction<T> action, String text) {
		AtomicReference<T> result = new AtomicReference<>();
		action.setOnBleRequestCallback((status, value) -> {
			assertEquals(0, status);
			result.set(value);
		});
		action.onParserResultData(text.getBytes(StandardCharsets.ISO_8859_1));
		// Still null here proves the action posts its result instead of calling back at once.
		assertNull(result.get());
		// Runs the posted callback so the result is set.
		shadowOf(Looper.getMainLooper()).idle();
		return result.get();
	}
}
