/*
 * Requests the device RID and returns it in a RidHolder; the request is RID- with END at offsets
 * 17 to 19, and the reply is GORID followed by four characters.
 */
package com.zalvelio.sportwatch.ble.action.impl;

import com.zalvelio.sportwatch.ble.action.ActionConstant;
import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.entity.RidHolder;
import com.zalvelio.sportwatch.ble.util.BleUtils;

public class ReadIdAction extends BaseAction<RidHolder> {
	private String msg = "RID-";

	private ReadIdAction() {
		setAction(ActionConstant.ACTION_RID);
	}

	public static ReadIdAction newInstance() {
		return new ReadIdAction();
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
		String resultOK = "GORID"; //GORID后接4位RID
		RidHolder result = new RidHolder();
		try {
			String s = BleUtils.byteArrayToString(data, data.length);
			if (s.startsWith(resultOK)) {
				result.setSuccess(true);
				// Characters 5 to 8 hold the RID, so GORID1234 yields 1234; a reply shorter than
				// nine characters throws here, and the catch clears the success flag set just
				// above.
				result.setRid(s.substring(5, 9));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
		}
		callbackResultSuccess(result);
	}

}
