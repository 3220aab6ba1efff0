/*
 * Builds the alert-setting request and reads the device's acknowledgement, reporting true only
 * when the reply begins with ALSETOK.
 */
package com.zalvelio.sportwatch.ble.action.impl;

import com.zalvelio.sportwatch.ble.action.ActionConstant;
import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.util.BleUtils;

public class AlertSet extends BaseAction<Boolean> {

	private String msg = "ALSET";
	private boolean result = false;
	private int value = 0;
	private AlertSet() {
		setAction(ActionConstant.ACTION_ALSET);
	}
	/**
	 * 
	 * @param value 提醒类型，从1开始
	 */
	public static AlertSet newInstance(int value){
		AlertSet action = new AlertSet();
		// Maps the 1-based alert type to a multiple of ten: 3 becomes 20, and 1 becomes 0.
		action.value = (value-1) * 10;
		return action;
	}
	
	@Override
	public void onPrepareBodyData(byte[] data) {
		for (int i=0; i<msg.length(); i++){
			data[i]= (byte)msg.charAt(i);
		}
		data[5] = '-';

		byte[] bb = new byte[2];
        // Stores the value low byte first at offsets 6 and 7, so 20 becomes the bytes 20 and 0;
        // values above 65535 lose their high bits.
        bb[1] = (byte) (value >> 8);
        bb[0] = (byte) (value >> 0);
		System.arraycopy(bb, 0, data, 6, bb.length);

		// The body writes up to index 19, so the buffer must hold at least 20 bytes.
		data[17] = 'E';
		data[18] = 'N';
		data[19] = 'D';

	}

	@Override
	public void onParserResultData(byte[] data) {
		String resultOK = "ALSETOK";
		try{
			// Only the first seven reply bytes are compared, so any trailing bytes are ignored.
			String s = BleUtils.byteArrayToString(data, resultOK.length());
			if(resultOK.equals(s)){
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		callbackResultSuccess(result);
	}

	
}
