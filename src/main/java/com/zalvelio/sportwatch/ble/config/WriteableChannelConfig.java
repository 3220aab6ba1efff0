/*
 * Decides whether a characteristic UUID string is writeable by matching its prefix against a fixed
 * list.
 */
package com.zalvelio.sportwatch.ble.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 可写通道配置：按UUID前缀判断是否为可写通道
 */
public class WriteableChannelConfig {
	
	private static List<String> attributes = new ArrayList<String>();
	static{
		attributes.add("0000ffb0");
		attributes.add("0000ffb2");
	}
	
	public static boolean isEzonChannel(String uuid){
		for (String attr : attributes) {
			// The prefix check is case-sensitive, and a null uuid throws.
			if(uuid.startsWith(attr)){
				return true;
			}
		}
		return false;
	}
	
}
