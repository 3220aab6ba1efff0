package com.zalvelio.sportwatch.ble;

import android.util.Log;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.entity.TempHolder;
import com.zalvelio.sportwatch.ble.action.impl.AlertSet;
import com.zalvelio.sportwatch.ble.action.impl.ChangeUnit;
import com.zalvelio.sportwatch.ble.action.impl.LowPower;
import com.zalvelio.sportwatch.ble.action.impl.SendCommand;
import com.zalvelio.sportwatch.ble.action.impl.SendTemp;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;

/**
 * The requests the app makes to the thermometer, each sent through {@link BLEManager#request}
 * with its callback (called on the main thread; status 0 with the parsed reply, or a failure
 * status with null). Requests go out in the order they are made.
 */
public final class BluetoothLERequest {

	private static final String TAG = "BluetoothLERequest";

	private BluetoothLERequest() {
	}

	/** Sets the alert target (AlertSet). */
	public static void alertSet(int value, OnBleRequestCallback<Boolean> callback) {
		send(AlertSet.newInstance(value), callback);
	}

	/** Sets the unit (true for Celsius) together with the alert target (ChangeUnit). */
	public static void changeUnit(boolean isC, int value, OnBleRequestCallback<Boolean> callback) {
		send(ChangeUnit.newInstance(isC, value), callback);
	}

	/**
	 * Asks for readings (SendTemp). The callback gets every reading the device sends on this link,
	 * until it goes down. Asking again with the same callback object replaces the earlier request
	 * instead of doubling the readings.
	 */
	public static void sendTemp(OnBleRequestCallback<TempHolder> callback) {
		send(SendTemp.newInstance(), callback);
	}

	/**
	 * Listens for the device's low-power report (LowPower): the callback gets true for each one.
	 * Works with or without a connection, and stays registered across disconnects and reconnects
	 * until {@link BLEManager#destory()}. Nothing is written.
	 */
	public static void regLowPower(OnBleRequestCallback<Boolean> callback) {
		LowPower action = LowPower.newInstance();
		action.setOnBleRequestCallback(callback);
		BLEManager.getInstance().registerReceiver(action);
	}

	/**
	 * Sets unit and alert target (ChangeUnit), then asks for readings (SendTemp); the callback gets
	 * the readings. The unit change's own result is only logged.
	 */
	public static void initDeviceSet(boolean isC, int value,
			OnBleRequestCallback<TempHolder> callback) {
		send(ChangeUnit.newInstance(isC, value), logOnly("ChangeUnit"));
		sendTemp(callback);
	}

	/**
	 * Starts the device (SendCommand, the 20 'h' packet), then does {@link #initDeviceSet}; the
	 * callback gets the readings.
	 */
	public static void start(boolean isC, int value, OnBleRequestCallback<TempHolder> callback) {
		send(SendCommand.newInstance(), logOnly("SendCommand"));
		initDeviceSet(isC, value, callback);
	}

	private static <T> void send(BaseAction<T> action, OnBleRequestCallback<T> callback) {
		action.setOnBleRequestCallback(callback);
		BLEManager.getInstance().request(action);
	}

	private static OnBleRequestCallback<Boolean> logOnly(final String what) {
		return new OnBleRequestCallback<Boolean>() {
			@Override
			public void onCallback(int status, Boolean result) {
				Log.d(TAG, what + ": status " + status + ", result " + result);
			}
		};
	}
}
