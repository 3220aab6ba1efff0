package com.evsavo.project.app.entity;

/**
 * One temperature reading: when it came in (ms), its value, the Fahrenheit value when the reading
 * came in F, and its unit ("C" or "F").
 */
public class TempInfo {
	private long time;
	private int temp;
	private int ftemp;
	private String unit;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public int getFtemp() {
		return ftemp;
	}

	public void setFtemp(int ftemp) {
		this.ftemp = ftemp;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
