/*
 * Sends the EN command body and reports true to the callback when the reply starts with ENONOK.
 */
package com.zalvelio.sportwatch.ble.action.impl;

import com.zalvelio.sportwatch.ble.action.ActionConstant;
import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.util.BleUtils;

public class SendCommand extends BaseAction<Boolean> {
	/**
	 * msg总共20个字节长度
	 * */
	private String msg = "hhhhhhhhhhhhhhhhhhhh";
	private boolean result = false;
	
	
	private SendCommand() {
		setAction(ActionConstant.ACTION_COMMAND);
	}
	
	public static SendCommand newInstance(){
		return new SendCommand();
	}
	
	@Override
	public void onPrepareBodyData(byte[] data) {
		// The twenty h characters fill offsets 0 to 19, the whole body, so the buffer must hold at
		// least 20 bytes.
		for (int i=0; i<msg.length(); i++){
			data[i]= (byte)msg.charAt(i);
		}
	}
	
	@Override
	public void onParserResultData(byte[] data) {
		String resultOK = "ENONOK";
		try{
			// Only the first six reply bytes are read, so ENONOK followed by anything still counts
			// as success.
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
