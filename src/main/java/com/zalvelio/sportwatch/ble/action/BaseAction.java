package com.zalvelio.sportwatch.ble.action;

import android.os.Handler;
import android.os.Looper;

import com.zalvelio.sportwatch.ble.BluetoothDataParser;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;

/**
 * Base of every request to the thermometer. A subclass names its reply code with
 * {@link #setAction(String)}, fills the 20-byte packet in {@link #onPrepareBodyData(byte[])} and
 * parses the reply in {@link #onParserResultData(byte[])}, reporting through
 * {@link #callbackResultSuccess(Object)}.
 *
 * <p>Callbacks are always delivered on the main thread, by a post to the main looper, never
 * from inside the call that produced them.
 */
public abstract class BaseAction<T> implements IDataAction<T> {

	/** Every packet written to the thermometer is this long. */
	public static final int PACKET_LENGTH = 20;

	private String action;
	private volatile OnBleRequestCallback<T> callback;
	private volatile BluetoothDataParser dataParser;

	/** Sets the two-letter code of the reply this action waits for (see ActionConstant). */
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String action() {
		return action;
	}

	/**
	 * Returns a new 20-byte packet, zero-filled and then filled by
	 * {@link #onPrepareBodyData(byte[])}. A packet left all zeros means "nothing to write": the
	 * action only listens (LowPower).
	 */
	@Override
	public byte[] onBodyData() {
		byte[] data = new byte[PACKET_LENGTH];
		onPrepareBodyData(data);
		return data;
	}

	/** Fills the zeroed 20-byte packet. */
	public abstract void onPrepareBodyData(byte[] data);

	/**
	 * Registers this action with its parser, so that the next packet carrying its reply code is
	 * handed to it. Called just before its packet is written. Does nothing without a parser.
	 */
	@Override
	public void readyWrite() {
		BluetoothDataParser parser = dataParser;
		if (parser != null) {
			parser.register(this);
		}
	}

	/** Posts {@code onCallback(0, result)} to the main thread. */
	public void callbackResultSuccess(final T result) {
		post(OnBleRequestCallback.STATUS_SUCCESS, result);
	}

	/** Posts {@code onCallback(-1, null)} to the main thread. */
	@Override
	public void callbackResultFail() {
		post(OnBleRequestCallback.STATUS_FAIL, null);
	}

	private void post(final int status, final T result) {
		final OnBleRequestCallback<T> cb = callback;
		if (cb == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onCallback(status, result);
			}
		});
	}

	@Override
	public void setOnBleRequestCallback(OnBleRequestCallback<T> callback) {
		this.callback = callback;
	}

	public OnBleRequestCallback<T> getOnBleRequestCallback() {
		return callback;
	}

	@Override
	public void setBluetoothDataParser(BluetoothDataParser dataPaser) {
		this.dataParser = dataPaser;
	}

	/**
	 * False: the action is answered once and then dropped. Actions whose replies keep coming
	 * (SendTemp, LowPower) return true and stay registered.
	 */
	@Override
	public boolean isRevice() {
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + action + "]";
	}
}
