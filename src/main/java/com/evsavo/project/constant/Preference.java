/*
 * Gathers the string constants the app uses as a preference file name, as preference keys and as
 * the two temperature unit values, so every reader and writer uses one spelling.
 */
package com.evsavo.project.constant;

public class Preference {
	public final static String PREFERENCE_NAME = "Grill_PREFERENCE";
	/**
	 * 当前时间
	 */
	public final static String KEY_CUR_TIME = "KEY_CUR_TIME";

	/**
	 * 温度单位 F C
	 */
	public final static String KEY_TEMPERATURE_UNIT = "KEY_TEMPERATURE_UNIT";
	/**
	 * "C" matches the unit string that MainApplication.convertToCTemp compares readings against;
	 * any other unit there is converted as Fahrenheit.
	 */
	public final static String TEMPERATURE_UNIT_C = "C";
	public final static String TEMPERATURE_UNIT_F = "F";

	/**
	 * 温度
	 */
	public final static String KEY_CUR_TEMPERATURE = "KEY_CUR_TEMPERATURE";
	/**
	 * facebook enable
	 */
	public final static String KEY_FACEBOOK_ENABLE = "KEY_FACEBOOK_ENABLE";
	/**
	 * twitter enable
	 */
	public final static String KEY_TWITTER_ENABLE = "KEY_TWITTER_ENABLE";

	/**
	 * 当前闹铃id
	 */
	public final static String KEY_CURRENT_RING = "KEY_CURRENT_RING_ID";

	/**
	 * RecordInfo集合
	 */
	public final static String KEY_RECORD = "KEY_RECORD";

	/*
	 * 当前选中RecordInfo对象
	 */
	public final static String KEY_CURRENT_RECORD = "KEY_CURRENT_RECORD";

	public final static String SHAREDPREFERENCE_VERSION = "SHAREDPREFERENCE_VERSION";

	/**
	 * 新增RecordInfo BleType
	 */
	public final static String NEW_RECORD_TYPE = "NEW_RECORD_TYPE";

}
