package com.zalvelio.sportwatch.ble.util;

/**
 * Byte helpers for the thermometer's 20-byte packets.
 */
public final class BleUtils {

	private BleUtils() {
	}

	/**
	 * Returns the first {@code length} bytes of {@code data} as text, one byte per char
	 * (ISO-8859-1: byte 0x41 is 'A', a zero byte is '\0'). The length is clamped to
	 * {@code [0, data.length]}, so a short packet gives a short string; callers that index past
	 * it (substring, charAt) get the exception and treat the reply as bad. A null array throws
	 * NullPointerException.
	 */
	public static String byteArrayToString(byte[] data, int length) {
		int n = Math.max(0, Math.min(length, data.length));
		char[] chars = new char[n];
		for (int i = 0; i < n; i++) {
			chars[i] = (char) (data[i] & 0xff);
		}
		return new String(chars);
	}

	/** True when the array is null, empty or holds only zero bytes. */
	public static boolean isAllZero(byte[] data) {
		if (data == null) {
			return true;
		}
		for (byte b : data) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

	/** Hex dump such as "55 4E 49 54", for logs. */
	public static String toHex(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			String h = Integer.toHexString(data[i] & 0xff).toUpperCase();
			if (h.length() == 1) {
				sb.append('0');
			}
			sb.append(h);
		}
		return sb.toString();
	}
}
