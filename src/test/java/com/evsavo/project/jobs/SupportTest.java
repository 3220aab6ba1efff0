package com.evsavo.project.jobs;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdfdemo.ReaderView;
import com.emax.grillpro.R;
import com.evsavo.project.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 18: the manual is copied from the assets to storage and shown in the reader. */
public class SupportTest extends AppTest {

	@Test
	public void manualIsCopiedAndShownFromPageOne() throws Exception {
		ViewGroup root = (ViewGroup) startApp().getWindow().getDecorView();
		click(root, R.id.menu_support);
		ViewGroup pdf = root.findViewById(R.id.support_pdf_view);
		waitUntil("reader", 5000, () -> pdf.getChildCount() > 0);

		File copy = new File(Environment.getExternalStorageDirectory(), "BBQ/grillPro/en.pdf");
		try (InputStream asset = app.getAssets().open("en.pdf")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
		ReaderView reader = (ReaderView) pdf.getChildAt(0);
		assertEquals("Page 1 / 3", ((TextView) reader.getChildAt(0)).getText().toString());
	}
}
