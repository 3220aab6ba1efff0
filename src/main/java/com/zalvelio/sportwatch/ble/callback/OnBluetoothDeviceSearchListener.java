package com.zalvelio.sportwatch.ble.callback;

/**
 * Reports of a scan started with BLEManager.startSearch. Always called on the main thread.
 */
public interface OnBluetoothDeviceSearchListener {
	/** A device was found; result describes it. Each address is reported once per scan. */
	int ACTION_FOUND = 1;
	/** The scan period ended; result is null. */
	int ACTION_END = 2;
	/** The scan could not start (no adapter, adapter off, or the stack refused); result is null. */
	int ACTION_FAILED = 3;

	void onSearch(int action, BluetoothDeviceSearchResult result);
}
