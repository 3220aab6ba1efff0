/*
 * Handles the low-battery notice: it writes no body, passes true to the callback when the reply
 * starts with SENDLO and false otherwise, and marks itself as a receiving action.
 */
package com.zalvelio.sportwatch.ble.action.impl;

import com.zalvelio.sportwatch.ble.action.ActionConstant;
import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.util.BleUtils;

public class LowPower extends BaseAction<Boolean> {

	private LowPower() {
		setAction(ActionConstant.ACTION_LOW_POWER);
	}
	public static LowPower newInstance(){
		return new LowPower();
	}
	
	@Override
	public void onPrepareBodyData(byte[] data) {
	}

	@Override
	public void onParserResultData(byte[] data) {
		String resultOK = "SENDLO";
		boolean isLowPower = false;
		try {
			// If decoding throws, the flag stays false and the callback still fires.
			String s = BleUtils.byteArrayToString(data, data.length);
			if (s.startsWith(resultOK)) {
				isLowPower = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callbackResultSuccess(isLowPower);

	}
	@Override
	public boolean isRevice() {
		return true;
	}
}
