/*
 * Calls public app pieces directly: ViewUtils notifications and their ringtone choice,
 * HomeFragment's unit request, SwitchView's toggle, and the two chart views. Notifications are
 * read back from the shadow NotificationManager by the id showNotification returns. The charts are
 * placed at 1280x720 by show(), rendered to bitmaps, and checked for the line colour at pixels
 * computed from their scales. Chart threads are stopped in finally blocks so they do not outlive a
 * failed test.
 */
package com.evsavo.project.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.emax.grillpro.R;
import com.evsavo.host.PhoneRingtones;
import com.evsavo.host.Thermometer;
import com.evsavo.project.AppTest;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.view.ChartView;
import com.evsavo.project.ui.view.NewChartView;
import com.evsavo.project.ui.view.SwitchView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.zalvelio.sportwatch.ble.BLEManager;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Public pieces that no screen calls yet. */
public class PublicPiecesTest extends AppTest {

	@Test
	public void notificationSoundsTheChosenRingtoneElseTheFirstRingtone() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		String ethereal = mediaPath("Ethereal");
		// Nothing chosen yet: the first ringtone by id (Click, id 3, is no ringtone).
		int id = ViewUtils.showNotification(app, "Grill", "Done", "Done!", null);
		assertEquals(ethereal, shadowOf(manager).getNotification(id).sound.getPath());

		String sunrise = mediaPath("Sunrise");
		// Choosing a ring through RunningPool makes later notifications use its file.
		RunningPool.getInstance().setRingInfo(app, new RingInfo("9", "Sunrise", sunrise));
		PendingIntent tap = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		id = ViewUtils.showNotification(app, "Grill", "Done", "Done!", tap);
		Notification n = shadowOf(manager).getNotification(id);
		assertEquals(tap, n.contentIntent);
		assertEquals(sunrise, n.sound.getPath());
		assertEquals("Grill", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Done!", n.tickerText.toString());
	}

	@Test
	public void notificationShowsOnAPhoneWithNoRingtone() {
		// A phone whose only sound is not a ringtone still gets the notification shown.
		PhoneRingtones.install().add(3, "Click", false);
		int id = ViewUtils.showNotification(app, "Grill", "Done", "Done!", null);
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
		assertEquals("Done!", n.tickerText.toString());
	}

	@Test
	public void setDeviceUnitSendsUnitThenTemperatureRequest() throws Exception {
		// Saved before startApp so the app connects to the thermometer at start.
		SPUtils.setBindedDevice(app, Thermometer.DEFAULT_ADDRESS);
		HomeFragment home = (HomeFragment) field(startApp(), "mHomeFragment");
		waitUntil("connected", 5000, () -> BLEManager.getInstance().isChannelWriteEnable());
		// Cleared so only setDeviceUnit's packets are counted.
		thermometer.clearReceivedPackets();

		home.setDeviceUnit();
		idle(200);
		List<String> sent = thermometer.getReceivedPackets();
		assertEquals(2, sent.size());
		// Unit packet for Celsius, then the temperature request; the thermometer ends in C.
		assertTrue(sent.get(0).startsWith("UNITC-"));
		assertTrue(sent.get(1).startsWith("SEND"));
		assertEquals('C', thermometer.getUnit());
	}

	@Test
	public void switchViewClickTogglesAndTellsItsListener() {
		SwitchView switchView = new SwitchView(app);
		List<Boolean> told = new ArrayList<>();
		switchView.setOnSwitchClickListener((v, open) -> told.add(open));
		// Starts checked so the first click gives false, the second true.
		switchView.setChecked(true);
		switchView.performClick();
		assertFalse(switchView.isChecked());
		switchView.performClick();
		assertTrue(switchView.isChecked());
		assertEquals(Arrays.asList(false, true), told);
	}

	@Test
	public void chartsDrawTheReadingsWhereTheirScalesPutThem() {
		Activity activity = launch(Activity.class, null);
		// ChartView at 1280x720: origin (210,480), 960 px over 480 s, 360 px over 20..80 °C.
		ChartView chart = new ChartView(activity);
		show(activity, chart);
		long now = System.currentTimeMillis();
		chart.setStartTime(now - 480_000);
		chart.setTemperatures(Arrays.asList(reading(now - 480_000, 20), reading(now, 80)));
		// NewChartView at 1280x720: origin (147,480) with its offset, 1026 px over 60 s, 340 px
		// over 0..50 °C at first, and a reading of 55 lifts the ceiling to 75.
		NewChartView newChart = new NewChartView(activity);
		show(activity, newChart);
		render(newChart);
		try {
			// Midpoint at 240 s and 50 °C: x 210+960*240/480=690, y 480-360*(50-20)/60=300.
			waitUntil("ChartView line", 3000, () -> isLine(chart, 690, 300));
			assertFalse(isLine(chart, 690, 200));

			now = System.currentTimeMillis();
			newChart.setStartTime(now);
			newChart.setTemperature(reading(now + 30_000, 25));
			newChart.setTemperature(reading(now + 45_000, 55));
			// Midpoint at 37.5 s and 40 °C: x 147+1026*37.5/60≈788; y 480-340*40/75≈298 under the
			// lifted ceiling.
			waitUntil("NewChartView line", 3000, () -> isLine(newChart, 788, 298));
			// At 208 the midpoint would sit under the old 0..50 scale (480-340*40/50), so its
			// absence shows the ceiling moved.
			assertFalse(isLine(newChart, 788, 208));
			// In °F the temperature labels still end left of the Y axis.
			RunningPool.getInstance().setTempUnit(app, "F");
			// The Y axis x is read from the chart's private end point.
			int axis = ((Point) field(chart, "mYEndPoint")).x, labels = 0;
			for (DrawnText t : drawnTexts(chart)) {
				if (t.text.endsWith("°F")) {
					assertTrue(t.text + " ends at " + t.right, t.right <= axis);
					labels++;
				}
			}
			assertEquals(2, labels);
		} finally {
			chart.stop();
			newChart.stop();
		}
	}

	@Test
	public void chartsStopBeforeDrawingTakeReadingsAfterAnEmptyListAndRangeFahrenheit() {
		Activity activity = launch(Activity.class, null);
		// A chart stopped before it is ever shown or drawn must not fail.
		new NewChartView(activity).stop();
		// ChartView given no readings shows the mid-height dashed line, then draws queued ones.
		ChartView chart = new ChartView(activity);
		show(activity, chart);
		chart.setTemperatures(new ArrayList<>());
		NewChartView newChart = new NewChartView(activity);
		try {
			// Dashes leave gaps, so either of two x positions on the mid-height line (480-180=300)
			// may be drawn.
			waitUntil("dashed line", 5000, () -> isLine(chart, 690, 300) || isLine(chart, 695, 300));
			long now = System.currentTimeMillis();
			chart.setStartTime(now - 480_000);
			chart.setTemperature(reading(now - 480_000, 20));
			chart.setTemperature(reading(now, 80));
			// A quarter along the line from (210,480) to (1170,120): 480-360/4=390.
			waitUntil("ChartView line", 5000, () -> isLine(chart, 450, 390));
			// In °F, 55 °C (131 °F) lifts NewChartView's Celsius ceiling from 50 to 75.
			RunningPool.getInstance().setTempUnit(app, "F");
			show(activity, newChart);
			render(newChart);
			newChart.setTemperature(reading(System.currentTimeMillis(), 55));
			waitUntil("ceiling 75", 5000, () -> drawnTexts(newChart).stream().anyMatch(t -> t.text.equals("75°C")));
		} finally {
			chart.stop();
			newChart.stop();
		}
	}

	private static void show(Activity activity, View chart) {
		FrameLayout frame = new FrameLayout(activity);
		// Fixed 1280x720 so the pixel positions worked out from each chart's scale hold.
		frame.addView(chart, new FrameLayout.LayoutParams(1280, 720));
		activity.setContentView(frame);
		settle();
	}

	private static TempInfo reading(long time, int celsius) {
		TempInfo info = new TempInfo();
		info.setTime(time);
		info.setTemp(celsius);
		// Both units are filled so the reading draws in either unit.
		info.setFtemp(TemperatureUtils.centigradeToFahrenheit(celsius));
		info.setUnit("C");
		return info;
	}

	/** Draws the view and tells whether the line colour is within 4 px above or below (x, y). */
	private boolean isLine(View view, int x, int y) {
		Bitmap bitmap = render(view);
		for (int dy = -4; dy <= 4; dy++)
			if (bitmap.getPixel(x, y + dy) == app.getColor(R.color.color_app_normal)) return true;
		return false;
	}

	/** Where PhoneRingtones made the ringtone's file. */
	private String mediaPath(String title) {
		return new File(app.getFilesDir(), "media/" + title + ".wav").getAbsolutePath();
	}
}
