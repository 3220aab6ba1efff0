package com.evsavo.project.bean;

/**
 * One doneness level of a record: its target, the initial target it can be reset to, and whether
 * it is the enabled one (1) or not (0).
 */
public class RecordEntry {
	private String name;
	private int temperatureValue;
	private int inittemperatureValue;
	private int enable;

	public RecordEntry(String name, int temperatureValue, int inittemperatureValue, int enable) {
		this.name = name;
		this.temperatureValue = temperatureValue;
		this.inittemperatureValue = inittemperatureValue;
		this.enable = enable;
	}

	public String getName() {
		return name;
	}

	public int getTemperatureValue() {
		return temperatureValue;
	}

	public void setTemperatureValue(int temperatureValue) {
		this.temperatureValue = temperatureValue;
	}

	public int getInittemperatureValue() {
		return inittemperatureValue;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}
}
