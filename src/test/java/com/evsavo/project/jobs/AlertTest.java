/*
 * Drives a whole cook to its alert. The thermometer is bound and linked, the probe is set above
 * the record's target and the cook is started; then the alert screen is checked and dismissed.
 * Every MediaPlayer the app creates is collected, so the test can find the one that is playing.
 */
package com.evsavo.project.jobs;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.emax.grillpro.R;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.utils.RunningPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alert screen shows its text, rings until tapped, and home then stops the done cook. */
public class AlertTest extends BaseJobTest {
	private final List<MediaPlayer> players = new ArrayList<>();

	@Test
	public void alertRingsUntilTappedAndHomeStopsTheCookThatReachedItsTarget() {
		// The listener is set before the app starts, so a player created at any point after start
		// is caught.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		View home = startConnected();
		// The alert is expected to play the default ringtone, so the test waits until RunningPool
		// has one.
		waitUntil("default ringtone", 3000, () -> RunningPool.getInstance().getRingInfo(app) != null);
		thermometer.setProbeTemperature(80); // beef, well done: 79 °C
		idle(1000);
		click(home, R.id.main_start_time_btn);
		assertEquals("Stop", text(home, R.id.main_start_time_btn));

		TaskCompletedActivity alert = openStarted(TaskCompletedActivity.class);
		View screen = alert.getWindow().getDecorView();
		assertEquals(app.getString(R.string.task_done_text), text(screen, R.id.show_text));
		File ring = new File(RunningPool.getInstance().getRingInfo(app).getData());
		assertEquals(DataSource.toDataSource(app, Uri.fromFile(ring)), shadowOf(ringing()).getDataSource());

		click(screen, R.id.layout_task_done);
		assertTrue(alert.isFinishing());
		// Tapping the alert must stop playback: none of the collected players may still be
		// playing.
		assertNull(ringing());
		assertEquals("Start", text(home, R.id.main_start_time_btn));
	}

	private MediaPlayer ringing() {
		for (MediaPlayer p : players) {
			if (p.isPlaying()) {
				return p;
			}
		}
		return null;
	}
}
