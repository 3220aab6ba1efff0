package com.zalvelio.sportwatch.ble.action;

/**
 * Each code is the first two letters of the reply described above it, such as GO from GORID and SE
 * from SENDLO, not of the text sent.
 */
public class ActionConstant {
	/**
	 * 发送命令 
	 * 手机发送 ENhhhhhhhhhhhhhhhhhhhh， 
	 * 蓝牙返回 ENONOK
	 * */
	public static final String ACTION_COMMAND = "EN";
	/**
	 * 改变设置 
	 * 手机发送：UNIT + C/F + - + 精确度和单位 ... END, 
	 * 返回值：UNITOK
	 * 字母：C表示摄式温度 ，F表示华氏温度
	 * */
	public static final String ACTION_UNIT = "UN";
	/**
	 * 发送温度
	 * 手机：SEND ... END,   
	 * 返回：以OK开头，随后Z表示正数，否则为负数，再跟3位温度值
	 * 	 */
	public static final String ACTION_TEMP = "OK";
	/**
	 * 告警设置
	 * 手机：ALSET- ... END
	 * 返回 手机 ALSETOK
	 * 	 */
	public static final String ACTION_ALSET = "AL";
	/**
	 * 读RID
	 * 手机：RID- ... END
	 * 返回 手机  GORID + 4位RID
	 * */
	public static final String ACTION_RID = "GO";
	/**
	 * 低电量通知
	 * 	返回以SENDLO开头
	 * */
	public static final String ACTION_LOW_POWER = "SE";
}
