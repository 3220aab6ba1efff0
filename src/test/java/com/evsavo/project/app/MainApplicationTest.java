/*
 * Checks how the application hands stored readings to an OnTempChangeListener. Registering replays
 * every stored reading through onInit, each later addTemp reaches onNewTemp, and removing the
 * listener stops that. Every copy a listener sees is in °C with its °F value in ftemp, while the
 * stored reading keeps its own unit.
 */
package com.evsavo.project.app;

import com.evsavo.project.app.entity.TempInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
	private final List<TempInfo> replayed = new ArrayList<>();
	private final List<TempInfo> added = new ArrayList<>();
	private final MainApplication.OnTempChangeListener listener = new MainApplication.OnTempChangeListener() {
		public void onInit(List<TempInfo> temps) {
			replayed.addAll(temps);
		}

		public void onNewTemp(TempInfo temp) {
			added.add(temp);
		}
	};

	/** A reading as home stores it: the °F value also in ftemp when it came in °F. */
	private static TempInfo reading(int value, String unit) {
		// Readings in °C leave ftemp at 0, so the 77 the listener sees for 25 °C is worked out by
		// the app: 25 × 9 / 5 + 32 = 77.
		TempInfo t = new TempInfo();
		t.setTemp(value);
		t.setUnit(unit);
		t.setFtemp("F".equals(unit) ? value : 0);
		return t;
	}

	private static void assertCopy(int c, int f, TempInfo t) {
		assertEquals("C", t.getUnit());
		assertEquals(c, t.getTemp());
		assertEquals(f, t.getFtemp());
	}

	@Test
	public void listenersGetCelsiusCopiesWithTheirFahrenheitValue() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		app.addTemp(reading(25, "C"));
		app.addTemp(reading(-4, "F"));
		app.regOnTempChangeListener(listener);
		app.regOnTempChangeListener(listener); // replays again, registered once
		// Each of the two registrations replays both stored readings, so 2 + 2 = 4; -4 °F comes
		// back as (-4 - 32) × 5 / 9 = -20 °C.
		assertEquals(4, replayed.size());
		assertCopy(25, 77, replayed.get(0));
		assertCopy(-20, -4, replayed.get(1));

		app.addTemp(reading(212, "F"));
		assertEquals(1, added.size());
		assertCopy(100, 212, added.get(0));
		assertEquals("F", app.getLastTemp().getUnit()); // stored as it came

		app.removeOnTempChangeListener(listener);
		app.addTemp(reading(30, "C"));
		assertEquals(1, added.size());
	}
}
