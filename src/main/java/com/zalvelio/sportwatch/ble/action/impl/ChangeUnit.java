/*
 * Builds the temperature unit request, which is UNIT, a C or F letter, a dash and a two-byte
 * setting, then treats a reply starting with UNITOK as success.
 */
package com.zalvelio.sportwatch.ble.action.impl;

import com.zalvelio.sportwatch.ble.action.ActionConstant;
import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.util.BleUtils;

public class ChangeUnit extends BaseAction<Boolean> {

	private String msg = "UNIT";
	private boolean result = false;
	private boolean isCUnit = false;//是否是摄式温度
	private int value = 0;
	private ChangeUnit() {
		setAction(ActionConstant.ACTION_UNIT);
	}
	/**
	 * @param isCTemp 温度类型 true：摄式温度
	 * @param value 温度精确度和单位，从1开始
	 */
	public static ChangeUnit newInstance(boolean isCTemp, int value){
		ChangeUnit action = new ChangeUnit();
		action.isCUnit = isCTemp;
		// A 1-based setting becomes a multiple of ten: 2 gives 10, and 1 gives 0.
		action.value = (value-1) * 10;
		return action;
	}
	
	@Override
	public void onPrepareBodyData(byte[] data) {
		for (int i=0; i<msg.length(); i++){
			data[i]= (byte)msg.charAt(i);
		}
		// Offset 4 carries the unit letter, C for Celsius and F for Fahrenheit, right after the
		// four prefix letters.
		data[4] = (byte) (isCUnit ? 'C' : 'F');
		data[5] = '-';

		byte[] bb = new byte[2];
        // Written little-endian at offsets 6 and 7; bytes 8 to 16 keep whatever the caller's
        // buffer already holds.
        bb[1] = (byte) (value >> 8);
        bb[0] = (byte) (value >> 0);
		System.arraycopy(bb, 0, data, 6, bb.length);

		data[17] = 'E';
		data[18] = 'N';
		data[19] = 'D';
	}

	@Override
	public void onParserResultData(byte[] data) {
		String resultOK = "UNITOK";
		try{
			// Compares just the first six bytes of the reply.
			String s = BleUtils.byteArrayToString(data, resultOK.length());
			if (resultOK.equals(s)) {
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		callbackResultSuccess(result);
	}
}
