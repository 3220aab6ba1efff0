package com.zalvelio.sportwatch.ble.action.entity;

/**
 * One temperature reading reported by the thermometer (a reply to SEND).
 */
public class TempHolder {
	/** True when the reply parsed as a reading; false for a malformed reply. */
	private boolean tempNor;
	/** True for a reading of zero or above. */
	private boolean positiveTemp;
	/** The reading, signed, in tempUnit. */
	private int tempValue;
	/** "C" or "F". */
	private String tempUnit;

	public boolean isTempNor() {
		return tempNor;
	}

	public void setTempNor(boolean tempNor) {
		this.tempNor = tempNor;
	}

	public boolean isPositiveTemp() {
		return positiveTemp;
	}

	public void setPositiveTemp(boolean positiveTemp) {
		this.positiveTemp = positiveTemp;
	}

	public int getTempValue() {
		return tempValue;
	}

	public void setTempValue(int tempValue) {
		this.tempValue = tempValue;
	}

	public String getTempUnit() {
		return tempUnit;
	}

	public void setTempUnit(String tempUnit) {
		this.tempUnit = tempUnit;
	}

	@Override
	public String toString() {
		return "TempHolder{tempNor=" + tempNor + ", positiveTemp=" + positiveTemp
				+ ", tempValue=" + tempValue + ", tempUnit=" + tempUnit + "}";
	}
}
