/*
 * Asks the device for a temperature with a SEND and END body, decodes the reply into a TempHolder
 * passed to the callback, and marks itself as a receiving action.
 */
package com.zalvelio.sportwatch.ble.action.impl;

import com.zalvelio.sportwatch.ble.action.ActionConstant;
import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.entity.TempHolder;
import com.zalvelio.sportwatch.ble.util.BleUtils;

public class SendTemp extends BaseAction<TempHolder> {

	private String msg = "SEND";

	private SendTemp() {
		setAction(ActionConstant.ACTION_TEMP);
	}

	public static SendTemp newInstance() {
		return new SendTemp();
	}

	@Override
	public void onPrepareBodyData(byte[] data) {
		for (int i = 0; i < msg.length(); i++) {
			data[i] = (byte) msg.charAt(i);
		}
		data[17] = 'E';
		data[18] = 'N';
		data[19] = 'D';
	}

	@Override
	public void onParserResultData(byte[] data) {
		TempHolder result = new TempHolder();
		try {
			String resultOK = "OK";
			String s = BleUtils.byteArrayToString(data, data.length);
			if (s.startsWith(resultOK)) {
				result.setTempNor(true);
				// Offset 2 is the sign: Z means positive, and any other character means negative.
				boolean isPositiveTemp = "Z".equals(s.substring(2, 3));
				result.setPositiveTemp(isPositiveTemp);
				// Offsets 3 to 5 are three digits: OKZ025 gives 25, and OKN025 gives -25.
				result.setTempValue(Integer.parseInt(isPositiveTemp ? s
						.substring(3, 6) : ("-" + s.substring(3, 6))));
				// Offset 9 holds the unit letter; a reply under ten characters throws, and the
				// catch leaves tempNor false.
				result.setTempUnit(String.valueOf(s.charAt(9)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setTempNor(false);
		}
		callbackResultSuccess(result);
	}

	@Override
	public boolean isRevice() {
		return true;
	}
}
