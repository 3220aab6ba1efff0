package com.evsavo.project;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evsavo.host.PhoneRingtones;
import com.evsavo.host.Thermometer;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.ALocationManager;
import com.evsavo.project.utils.RunningPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the phone's parts as the start puts them (the thermometer in range, three
 * internal audio files, two of them ringtones; the camera comes from robolectric.properties), the
 * app's singletons reset, and helpers to run the app the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected Application app;
	protected Thermometer thermometer;
	protected PhoneRingtones ringtones;
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUpPhone() throws Exception {
		resetSingleton(RunningPool.class, "instance");
		resetSingleton(ALocationManager.class, "mInstance");
		app = RuntimeEnvironment.getApplication();
		thermometer = Thermometer.putInRange(app);
		ringtones = PhoneRingtones.install();
		ringtones.add(7, "Ethereal", true);
		ringtones.add(3, "Click", false);
		ringtones.add(9, "Sunrise", true);
	}

	@After
	public void closeActivities() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished by the app itself
			}
		}
	}

	private static void resetSingleton(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Launches MainActivity as the launcher does and lets its first tasks settle. */
	protected MainActivity startApp() {
		MainActivity activity = launch(MainActivity.class, null);
		settle();
		return activity;
	}

	protected <T extends Activity> T launch(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Opens the next activity that the app started, which must be of the given class. */
	protected <T extends Activity> T openStarted(Class<T> c) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(c.getName()));
		T activity = launch(c, intent);
		settle();
		return activity;
	}

	/** Runs the main looper for the given time of its clock. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets background work (AsyncTasks, timers) and the main looper run for a moment. */
	protected static void settle() {
		for (int i = 0; i < 10; i++) {
			idle(20);
			sleep(10);
		}
	}

	/** Runs the main looper, with real time passing for the app's timer threads, until done. */
	protected static void waitUntil(String what, long maxMs, BooleanSupplier done) {
		long end = System.currentTimeMillis() + maxMs;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			idle(50);
			sleep(20);
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the view into a new bitmap, as a frame of the screen. */
	protected static Bitmap render(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** A text that a frame draws, and the x where it starts and ends. */
	protected static final class DrawnText {
		public final String text;
		public final float left, right;

		DrawnText(String text, float left, float right) {
			this.text = text;
			this.left = left;
			this.right = right;
		}
	}

	/** Draws one frame of the view and returns the texts it draws. */
	protected static List<DrawnText> drawnTexts(View v) {
		List<DrawnText> texts = new ArrayList<>();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new DrawnText(text, x, x + paint.measureText(text)));
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Reads a private field of the object, for state that nothing public shows. */
	protected static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		assertTrue(v.performClick());
		settle();
	}
}
