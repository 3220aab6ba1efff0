/*
 * Converts whole-degree temperatures between Celsius and Fahrenheit, rounding each result to the
 * nearest integer.
 */
package com.evsavo.project.utils;

public class TemperatureUtils {
	public static int centigradeToFahrenheit(int centigrade)
	{
		return Math.round(centigrade * 9F / 5F) + 32;
	}

	public static int fahrenheitToCentigrade(int fahrenheit)
	{
		return Math.round((fahrenheit - 32) * 5F / 9F);
	}
}
