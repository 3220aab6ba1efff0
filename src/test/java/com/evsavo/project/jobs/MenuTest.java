/*
 * Checks home's sliding menu, its four entries, the rotating food photo, a recreated activity and
 * the back key. The icon opens and closes the menu, moving home's content a quarter of the screen
 * from the right edge. Each entry hides the menu and leaves exactly one screen and one marker
 * shown. Photos are checked by drawable resource id and waited for in real time. Back closes an
 * open menu first and only then counts presses toward exit.
 */
package com.evsavo.project.jobs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.emax.grillpro.R;
import com.evsavo.project.ui.MainActivity;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sliding menu, its four screens, the food photos and back. */
public class MenuTest extends BaseJobTest {

	@Test
	public void menuIconSlidesMenuAndEntriesShowTheirScreens() {
		View home = startHome();
		SlidingMenu menu = main.getSlidingMenu();
		click(home, R.id.action_left_layout);
		assertTrue(menu.isMenuShowing());
		// The content's left edge moves to three quarters of the width, e.g. 1080 px wide gives
		// 810.
		assertEquals(main.getResources().getDisplayMetrics().widthPixels * 3 / 4, left(home));
		click(home, R.id.action_left_layout);
		assertFalse(menu.isMenuShowing());
		assertEquals(0, left(home));

		// entries in the order of the screens: home, photo, settings, support
		View window = main.getWindow().getDecorView();
		int[] entries = { R.id.menu_home, R.id.menu_takePhone, R.id.menu_set, R.id.menu_support };
		int[] markers = { R.id.tag_menu_home, R.id.tag_menu_takePhone, R.id.tag_menu_set, R.id.tag_menu_support };
		// Home is shown at start, so it is picked last; picking it first would pass without the
		// entry doing anything.
		for (int picked : new int[] { 1, 2, 3, 0 }) {
			menu.showMenu(); // as each screen's own menu icon does
			click(window, entries[picked]);
			assertFalse(menu.isMenuShowing());
			for (int i = 0; i < 4; i++) {
				// Exactly the picked screen and its marker are visible; all others are hidden.
				assertEquals("screen " + i, i == picked, screen(i).getVisibility() == View.VISIBLE);
				assertEquals("marker " + i, i == picked, window.findViewById(markers[i]).getVisibility() == View.VISIBLE);
			}
		}
	}

	/**
	 * Screen x of the view, which moves with the content when the menu slides open.
	 */
	private static int left(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[0];
	}

	@Test
	public void foodPhotoChangesAfterFiveSeconds() {
		// Taken before startHome so the 4900 ms floor below counts from setup, allowing 100 ms
		// slack under five seconds.
		long start = System.currentTimeMillis();
		startHome();
		ImageSwitcher photos = (ImageSwitcher) main.findViewById(R.id.imageSwitcher_menu);
		assertTrue(holds(photos, R.drawable.foodshot2));
		waitUntil("next photo", 7000, () -> holds(photos, R.drawable.foodshot3));
		assertTrue(System.currentTimeMillis() - start >= 4900);
	}

	@Test
	public void recreatedScreenHoldsEachScreenOnceAndOnlyItsPhotoTimerRuns() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		ImageSwitcher old = (ImageSwitcher) c.get().findViewById(R.id.imageSwitcher_menu);
		c.recreate();
		settle();
		main = c.get();
		// Four screens under one parent and one menu view; a recreate that added them again would
		// show 8 and 2.
		assertEquals(4, ((ViewGroup) screen(0).getParent()).getChildCount());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.layout_menu)).getChildCount());
		ImageSwitcher photos = (ImageSwitcher) main.findViewById(R.id.imageSwitcher_menu);
		waitUntil("next photo", 7000, () -> holds(photos, R.drawable.foodshot3));
		// The destroyed activity's switcher never reached the third photo, so its timer stopped.
		assertFalse(holds(old, R.drawable.foodshot3));
		c.pause().stop().destroy();
	}

	/**
	 * True when one of the switcher's two images shows the photo (Robolectric's ViewAnimator shadow
	 * keeps its own current child, so ImageSwitcher loads every photo into the second image).
	 */
	private static boolean holds(ImageSwitcher photos, int res) {
		// Both children are checked, since which one holds the photo depends on the shadow.
		for (int i = 0; i < photos.getChildCount(); i++) {
			Drawable d = ((ImageView) photos.getChildAt(i)).getDrawable();
			if (d != null && shadowOf(d).getCreatedFromResId() == res) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void backClosesMenuElseExitsOnSecondPressWithinTwoSeconds() {
		startHome();
		main.getSlidingMenu().showMenu();
		main.onBackPressed();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(0, ShadowToast.shownToastCount());

		main.onBackPressed();
		assertEquals(main.getString(R.string.once_again_back), ShadowToast.getTextOfLatestToast());
		// 2100 ms passes the two-second window, so the next press shows the toast again (two in
		// all) instead of exiting.
		sleep(2100);
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// This press comes within two seconds of the last, so the activity finishes.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
