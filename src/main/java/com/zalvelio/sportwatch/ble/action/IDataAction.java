/*
 * Contract for one request and reply exchange with the device: an action code, a body to write,
 * parsing of the reply bytes, and delivery of a typed result or a failure to a callback.
 */
package com.zalvelio.sportwatch.ble.action;

import com.zalvelio.sportwatch.ble.BluetoothDataParser;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;

public interface IDataAction<T> {
	public String action();
	public byte[] onBodyData();
	public void onParserResultData(byte[] data);
	public void readyWrite();
	public void callbackResultFail();
	public void setOnBleRequestCallback(OnBleRequestCallback<T> callback);
	public void setBluetoothDataParser(BluetoothDataParser dataPaser);
	public boolean isRevice();
}
