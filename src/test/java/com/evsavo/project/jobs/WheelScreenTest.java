/*
 * Drives the standalone wheel screen: turning the first wheel rebuilds the item counts of the
 * second and third wheels, and the status text reports all three positions.
 */
package com.evsavo.project.jobs;

import android.view.View;

import com.elbevik.android4g2.widget.wheel.WheelView;
import com.emax.grillpro.R;
import com.example.lib.TempSelectActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The wheel screen; "3" on the first wheel limits the others to 0. */
public class WheelScreenTest extends SettingsScreenTest {

	private static int count(View v, int id) {
		return ((WheelView) v.findViewById(id)).getViewAdapter().getItemsCount();
	}

	@Test
	public void firstWheelLimitsTheOthersAndTextShowsPositions() {
		View v = launch(TempSelectActivity.class, null).getWindow().getDecorView();
		settle();
		// Position 4 on the first wheel cuts the other two wheels to a single item, forcing their
		// positions to 0; turning back to 2 restores ten items.
		turn(v, R.id.one, 4);
		assertEquals(1, count(v, R.id.two));
		assertEquals(1, count(v, R.id.three));
		assertEquals("ONE :4,TWO:0,THREE:0", text(v, R.id.currItemTv));

		turn(v, R.id.one, -2);
		assertEquals(10, count(v, R.id.two));
		turn(v, R.id.three, 7);
		assertEquals("ONE :2,TWO:0,THREE:7", text(v, R.id.currItemTv));
		turn(v, R.id.two, 3);
		assertEquals("ONE :2,TWO:3,THREE:7", text(v, R.id.currItemTv));
	}
}
