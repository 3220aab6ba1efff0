package com.evsavo.project.jobs;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.emax.grillpro.R;
import com.evsavo.host.Thermometer;
import com.evsavo.project.AppTest;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.SPUtils;

import static org.junit.Assert.assertTrue;

/** AppTest with the home screen at hand and the start with a thermometer bound. */
public abstract class BaseJobTest extends AppTest {
	protected MainActivity main;

	/** Starts the app and returns the home screen's view. */
	protected View startHome() {
		main = startApp();
		return screen(0);
	}

	/** The view of home, photo, settings or support (0-3), in the order MainActivity adds them. */
	protected View screen(int i) {
		View last = main.getSupportFragmentManager().findFragmentById(R.id.layout_content).getView();
		return ((ViewGroup) last.getParent()).getChildAt(i);
	}

	/** Starts the app with the thermometer bound (as after a pairing) and waits for its link. */
	protected View startConnected() {
		SPUtils.setBindedDevice(app, Thermometer.DEFAULT_ADDRESS);
		View home = startHome();
		idle(2000);
		assertTrue("not connected", thermometer.isNotifying());
		return home;
	}

	/** The pair text in home's action bar. */
	protected static View pairText(View home) {
		return ((ViewGroup) home.findViewById(R.id.action_right_layout)).getChildAt(0);
	}

	/** True when the view's drawing changes within one sweep of the pair text's gradient. */
	protected static boolean animates(View v) {
		Bitmap first = render(v);
		// the gradient moves 3 px every 20 ms across twice the width
		long end = System.currentTimeMillis() + v.getWidth() * 2 / 3 * 20 + 500;
		while (System.currentTimeMillis() < end) {
			idle(20);
			sleep(30);
			if (!render(v).sameAs(first)) {
				return true;
			}
		}
		return false;
	}
}
