/*
 * Checks how TemperatureUtils' two integer conversions round at sample points, including negative
 * results. It also checks that every whole °C from -25 to 300, converted to °F and back, returns
 * unchanged.
 */
package com.evsavo.project.utils;

import org.junit.Test;

import static com.evsavo.project.utils.TemperatureUtils.centigradeToFahrenheit;
import static com.evsavo.project.utils.TemperatureUtils.fahrenheitToCentigrade;
import static org.junit.Assert.assertEquals;

public class TemperatureUtilsTest {

	@Test
	public void roundsToTheNearestDegreeBothWaysAndBelowZero() {
		assertEquals(99, centigradeToFahrenheit(37)); // 98.6
		assertEquals(174, centigradeToFahrenheit(79)); // 174.2
		assertEquals(1, centigradeToFahrenheit(-17)); // 1.4
		assertEquals(0, centigradeToFahrenheit(-18)); // -0.4
		assertEquals(-13, centigradeToFahrenheit(-25));
		assertEquals(38, fahrenheitToCentigrade(100)); // 37.8
		assertEquals(-1, fahrenheitToCentigrade(31)); // -0.56
		// -17.8 rounds to -18 rather than -17, so negative values round to the nearest degree, not
		// toward zero.
		assertEquals(-18, fahrenheitToCentigrade(0)); // -17.8
		assertEquals(-25, fahrenheitToCentigrade(-13));
		// A target shown in °F and stored back in °C keeps its value over the settings range.
		for (int c = -25; c <= 300; c++) {
			assertEquals(c, fahrenheitToCentigrade(centigradeToFahrenheit(c)));
		}
	}
}
