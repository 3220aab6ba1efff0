package com.evsavo.project.jobs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevik.android4g2.widget.wheel.WheelView;
import com.emax.grillpro.R;
import com.evsavo.project.AppTest;
import com.evsavo.project.ui.ItemActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the settings screens: open one from the menu, turn wheels, find texts. */
public abstract class SettingsScreenTest extends AppTest {

	/** Menu → settings → the given row; returns the ItemActivity the app started. */
	protected ItemActivity openSetting(View main, int rowId) {
		click(main, R.id.menu_set);
		click(main, rowId);
		return openStarted(ItemActivity.class);
	}

	/** Like openSetting, but the test drives (and closes) the screen's lifecycle itself. */
	protected ActivityController<ItemActivity> openSettingToClose(View main, int rowId) {
		click(main, R.id.menu_set);
		click(main, rowId);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ItemActivity> c = Robolectric.buildActivity(ItemActivity.class, intent).setup();
		settle();
		return c;
	}

	/** Drags the wheel up by the given number of items (down when negative), lets it settle and
	 * draws the screen two more frames. */
	protected static void turn(View root, int wheelId, int items) {
		WheelView w = root.findViewById(wheelId);
		long t = SystemClock.uptimeMillis();
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f, y2 = y - items * w.getItemHeight();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y2, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y2, 0));
		idle(1500);
		render(root.getRootView());
		render(root.getRootView());
	}

	protected static int item(View root, int wheelId) {
		return ((WheelView) root.findViewById(wheelId)).getCurrentItem();
	}

	/** The first view under root that shows exactly this text. */
	protected static View findText(View root, String s) {
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = findText(((ViewGroup) root).getChildAt(i), s);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Holds the button until the repeat reaches its bound and disables it; returns the value shown. */
	protected static String hold(View row, int id) {
		View button = row.findViewById(id);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitUntil("bound", 3000, () -> !button.isEnabled());
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		return text(row, R.id.record_set_temperature_value);
	}
}
