package com.zalvelio.sportwatch.ble.outercallback;

import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;

/**
 * Connection reports from BLEManager. Always called on the main thread.
 */
public interface OnDeviceConnectListener {
	/**
	 * @param status 0 ({@code BLEManager.STATUS_CONNECTED}) when the device is connected and its
	 *               write channel is ready; anything else means the attempt failed or the link
	 *               went down (see the {@code BLEManager.STATUS_*} constants)
	 * @param device the device concerned (may be null only for a connect call without a device)
	 */
	void onConnect(int status, BluetoothDeviceSearchResult device);
}
