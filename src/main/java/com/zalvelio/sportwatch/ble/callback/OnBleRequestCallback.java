package com.zalvelio.sportwatch.ble.callback;

/**
 * Result of one request to the thermometer. Always called on the main thread.
 *
 * @param <T> the result type, e.g. Boolean for AlertSet, TempHolder for SendTemp
 */
public interface OnBleRequestCallback<T> {
	/** Status of a request that got its reply; result holds the parsed reply. */
	int STATUS_SUCCESS = 0;
	/** Status of a request that could not be written or got no reply; result is null. */
	int STATUS_FAIL = -1;

	/**
	 * @param status {@link #STATUS_SUCCESS} (0) on success, anything else on failure
	 * @param result the parsed reply, or null on failure
	 */
	void onCallback(int status, T result);
}
