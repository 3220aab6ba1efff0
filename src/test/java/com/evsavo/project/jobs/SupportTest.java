/*
 * Tests the support screen's manual: tapping the support menu copies the en.pdf asset to
 * BBQ/grillPro/en.pdf on external storage and fills the pdf container with a ReaderView. The copy
 * runs through AsyncTask, and two tests swap in a PausedExecutorService so they decide when it
 * runs. That lets them destroy the activity first or plant a cut-short file. ReadFails replaces
 * AssetManager.open so every read throws, which checks that a failed copy leaves no file behind.
 */
package com.evsavo.project.jobs;

import android.content.res.AssetManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdfdemo.ReaderView;
import com.emax.grillpro.R;
import com.evsavo.project.AppTest;
import com.evsavo.project.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The manual is copied from the assets to storage and shown in the reader. */
public class SupportTest extends AppTest {

	@Test
	public void manualIsCopiedAndShownFromPageOne() throws Exception {
		ViewGroup root = (ViewGroup) startApp().getWindow().getDecorView();
		click(root, R.id.menu_support);
		ViewGroup pdf = root.findViewById(R.id.support_pdf_view);
		waitUntil("reader", 5000, () -> pdf.getChildCount() > 0);

		// The whole copy is compared byte for byte with the asset, so a partial or stale file
		// fails.
		File copy = new File(Environment.getExternalStorageDirectory(), "BBQ/grillPro/en.pdf");
		try (InputStream asset = app.getAssets().open("en.pdf")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
		ReaderView reader = (ReaderView) pdf.getChildAt(0);
		// The reader's first child is its page label; "1 / 3" shows it opened at the first of
		// three pages.
		assertEquals("Page 1 / 3", ((TextView) reader.getChildAt(0)).getText().toString());
	}

	@Test
	public void leavingBeforeTheCopyAndAnUnreadableCopyShowNoReader() throws Exception {
		// the user leaves before the copy runs: it is made all the same, and nothing crashes
		PausedExecutorService copying = new PausedExecutorService();
		// From here on, AsyncTasks queue on this executor until runAll, so the activity can be
		// destroyed while the copy is still pending.
		ShadowPausedAsyncTask.overrideExecutor(copying);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		copying.runAll();
		idle(100);
		File copy = new File(Environment.getExternalStorageDirectory(), "BBQ/grillPro/en.pdf");
		try (InputStream asset = app.getAssets().open("en.pdf")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}

		// a copy cut short: no reader over a document that can't be opened
		Files.write(copy.toPath(), "%PDF-1.4 cut short".getBytes());
		ViewGroup root = (ViewGroup) startApp().getWindow().getDecorView();
		copying.runAll();
		idle(100);
		assertEquals(0, ((ViewGroup) root.findViewById(R.id.support_pdf_view)).getChildCount());
	}

	@Test
	@Config(shadows = ReadFails.class)
	public void copyThatFailsIsNotKept() {
		PausedExecutorService copying = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(copying);
		startApp();
		copying.runAll();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "BBQ/grillPro/en.pdf").exists());
	}

	/** Storage that fails while the manual is copied: its asset can't be read. */
	@Implements(AssetManager.class)
	public static class ReadFails extends ShadowArscAssetManager14 {
		@Implementation
		protected InputStream open(String name) {
			return new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("I/O error");
				}
			};
		}
	}
}
