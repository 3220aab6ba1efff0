/*
 * Checks the cook chart opened from home. With the app switched to °F, readings that came in at 25
 * °C show as 77, a new probe value updates the latest reading, and the chart draws five time
 * labels inside its width. It then feeds the chart view a two-finger spread and a one-finger drag,
 * both built by touch, and reads the view's private zoom and scroll fields.
 */
package com.evsavo.project.jobs;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.emax.grillpro.R;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.ItemActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chart of the cook's readings, in the app's unit; drag pans, pinch zooms. */
public class ChartTest extends HomeAppTest {

	/** Sends the view a touch event with the given pointers (x, y pairs). */
	private static void touch(View v, int action, float... xy) {
		// Each x, y pair is one pointer, given id i in order; every event uses the current uptime
		// as both its down time and its event time.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void showsReadingsInTheAppsUnitAndZoomsAndPans() {
		startPaired("25");
		// The readings so far came in °C; the app is then switched to °F.
		click(home, R.id.menu_set);
		click(home, R.id.set_unit_f);
		click(home, R.id.menu_home);
		waitText(R.id.tv_curr_temp, "77");
		click(home, R.id.main_start_time_btn);
		click(home, R.id.main_progress);
		View chart = openStarted(ItemActivity.class).getWindow().getDecorView();
		TextView last = chart.findViewById(R.id.chart_cur_temp);
		View view = chart.findViewById(R.id.chart_view);

		assertEquals("77°F", last.getText().toString());
		List<?> shown = (List<?>) field(view, "data");
		assertTrue(shown.size() > 2);
		for (Object t : shown) {
			assertEquals(77, ((TempInfo) t).getFtemp());
		}
		thermometer.setProbeTemperature(30);
		// A probe at 30 °C reads 30 × 9 / 5 + 32 = 86 °F.
		waitUntil("new reading", 5000, () -> last.getText().toString().equals("86°F"));
		// The time labels, "now" the last, are spaced over the width the readings use.
		int labels = 0;
		for (DrawnText t : drawnTexts(view)) {
			if (t.text.matches("\\d\\d:\\d\\d:\\d\\d")) {
				assertTrue(t.text + " at " + t.left, t.left < view.getWidth());
				labels++;
			}
		}
		assertEquals(5, labels);

		// This is the action for a second finger landing: ACTION_POINTER_DOWN with pointer index 1
		// in the index bits. The later subtraction and addition turn it into ACTION_POINTER_UP for
		// that same index.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		touch(view, second, 100, 200, 400, 300);
		// The second finger moves from x 400 to 900 while the first stays at (100, 200), so the
		// distance between them grows from about 316 px to about 806 px.
		for (int x = 450; x <= 900; x += 50) {
			touch(view, MotionEvent.ACTION_MOVE, 100, 200, x, 300);
		}
		touch(view, second - MotionEvent.ACTION_POINTER_DOWN + MotionEvent.ACTION_POINTER_UP,
				100, 200, 900, 300);
		touch(view, MotionEvent.ACTION_UP, 100, 200);
		assertTrue("zoomed", (Float) field(view, "xscale") > 1.3f);

		// One finger drags 200 px to the left in two moves.
		touch(view, MotionEvent.ACTION_DOWN, 400, 300);
		touch(view, MotionEvent.ACTION_MOVE, 300, 300);
		touch(view, MotionEvent.ACTION_MOVE, 200, 300);
		touch(view, MotionEvent.ACTION_UP, 200, 300);
		assertTrue("panned", (Float) field(view, "scrollX") < -50f);
	}
}
