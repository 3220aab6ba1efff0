/*
 * Drives the ringtone setting end to end. It starts the app and waits for RunningPool to pick a
 * default ringtone, then opens the ringtone list through the settings menu and taps the second
 * row. Player creation is watched through Robolectric's ShadowMediaPlayer listener. This lets the
 * test check that nothing played before the tap, and that the last player created after it plays
 * the chosen file.
 */
package com.evsavo.project.jobs;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.emax.grillpro.R;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ringtone list shows the phone's ringtones, checks the chosen one; a tap chooses and plays. */
public class RingtoneTest extends SettingsScreenTest {

	/**
	 * Each row's check mark must be visible only at the given position and INVISIBLE, not GONE, on
	 * every other row, so a stale mark left on the first row fails here.
	 */
	private static void assertChecked(ListView list, int checked) {
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(i == checked ? View.VISIBLE : View.INVISIBLE,
					list.getChildAt(i).findViewById(R.id.set_ring_adapter_check).getVisibility());
		}
	}

	@Test
	public void listShowsRingtonesAndATapChoosesAndPlays() {
		// The phone's alarm volume is up (Robolectric starts it at 0, and Ringtone stays silent then).
		List<MediaPlayer> players = new ArrayList<>();
		// Every player the app creates is collected; the list must be empty before the tap, and
		// its last element is the one expected to play after it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		View main = startApp().getWindow().getDecorView();
		// The default ringtone may not be picked yet when startApp returns, so the test polls up
		// to 3 s before opening the list.
		waitUntil("default ringtone", 3000, () -> RunningPool.getInstance().getRingInfo(app) != null);
		ListView list = openSetting(main, R.id.set_ring_item).findViewById(R.id.set_ring_list);
		waitUntil("ringtone list", 3000, () -> list.getChildCount() == 2);
		assertEquals("Ethereal", text(list.getChildAt(0), R.id.set_ring_adapter_text));
		assertEquals("Sunrise", text(list.getChildAt(1), R.id.set_ring_adapter_text));
		assertChecked(list, 0);
		assertTrue(players.isEmpty());

		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertChecked(list, 1);
		// The stored choice starts with the ringtone's id and name separated by commas, here id 9
		// for Sunrise.
		assertTrue(SPUtils.getStringPreference(app, "KEY_CURRENT_RING_ID", "").startsWith("9,Sunrise,"));
		MediaPlayer playing = players.get(players.size() - 1);
		assertTrue(playing.isPlaying());
		Uri sunrise = Uri.fromFile(new File(RunningPool.getInstance().getRingInfo(app).getData()));
		assertEquals(DataSource.toDataSource(app, sunrise), shadowOf(playing).getDataSource());
	}
}
