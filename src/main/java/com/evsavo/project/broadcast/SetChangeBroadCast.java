/*
 * Defines the intent action strings for app-wide change events and a helper that broadcasts one of
 * them. onReceive has no body, so the class serves only to hold these.
 */
package com.evsavo.project.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetChangeBroadCast extends BroadcastReceiver {
	public static final String ACTION_TASK_DONE = "ACTION_TASK_DONE";// 闹铃结束
	public static final String ACTION_TEMP_UNIT_CHANGE = "com.evsavo.project.UNIT_CHANGE";// 单位变化
	public static final String ACTION_TEMP_CHANGE = "com.evsavo.project.TEMP_CHANGE";// 温度变化
	public static final String ACTION_TIME_CHANGE = "com.evsavo.project.TIME_CHANGE";// 时间变化
	public static final String ACTION_RECORD_CHANGE = "com.evsavo.project.RECORD_CHANGE";// Recode变化

	@Override
	public void onReceive(Context context, Intent intent) {

	}
	
	/**
	 * Sends a bare intent with only the action set, so receivers learn that the event happened and
	 * nothing more.
	 */
	public static void sendSetBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

}
