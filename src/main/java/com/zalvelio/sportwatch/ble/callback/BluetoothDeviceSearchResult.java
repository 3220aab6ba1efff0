package com.zalvelio.sportwatch.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by a Bluetooth LE scan: the device, its name, its address and the signal
 * strength (rssi, dBm) of the advertisement it was seen by.
 */
public class BluetoothDeviceSearchResult {

	/** Advertising data type: shortened local name. */
	private static final int AD_SHORT_NAME = 0x08;
	/** Advertising data type: complete local name. */
	private static final int AD_COMPLETE_NAME = 0x09;

	private final BluetoothDevice device;
	private final String name;
	private final String address;
	private final int rssi;

	public BluetoothDeviceSearchResult(BluetoothDevice device, String name, int rssi) {
		this.device = device;
		this.name = name;
		this.address = device != null ? device.getAddress() : null;
		this.rssi = rssi;
	}

	/**
	 * Builds a result from an onLeScan report. The name is the device's own name, or else the
	 * local name carried in the advertisement (scanRecord), or null.
	 */
	public static BluetoothDeviceSearchResult fromScan(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		String name = device.getName();
		if (name == null || name.length() == 0) {
			String advertised = parseLocalName(scanRecord);
			if (advertised != null) {
				name = advertised;
			}
		}
		return new BluetoothDeviceSearchResult(device, name, rssi);
	}

	/**
	 * The local name in an advertisement (complete name preferred over shortened), or null.
	 * The record is a list of [length][type][data...] structures, ended by a zero length.
	 */
	private static String parseLocalName(byte[] scanRecord) {
		if (scanRecord == null) {
			return null;
		}
		String shortName = null;
		int i = 0;
		while (i < scanRecord.length) {
			int len = scanRecord[i] & 0xff;
			if (len == 0 || i + len >= scanRecord.length) {
				// A zero length ends the record; a structure running past the end is dropped.
				break;
			}
			int type = scanRecord[i + 1] & 0xff;
			if (type == AD_COMPLETE_NAME || type == AD_SHORT_NAME) {
				char[] chars = new char[len - 1];
				for (int k = 0; k < len - 1; k++) {
					chars[k] = (char) (scanRecord[i + 2 + k] & 0xff);
				}
				String s = new String(chars);
				if (type == AD_COMPLETE_NAME) {
					return s;
				}
				shortName = s;
			}
			i += len + 1;
		}
		return shortName;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** The advertised name, or null when the device has none. */
	public String getName() {
		return name;
	}

	/** The device's Bluetooth address, e.g. "A4:C1:38:00:00:01". */
	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return "BluetoothDeviceSearchResult{name=" + name + ", address=" + address + ", rssi="
				+ rssi + "}";
	}
}
