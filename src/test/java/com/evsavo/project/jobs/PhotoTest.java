/*
 * Runs the photo screen against the host camera. shoot() presses the centre button and waits up to
 * five seconds for the share view, also requiring the back button shown. The share image is
 * checked by pixel colour, then each exit path (Facebook with text, email then back, Twitter
 * cancel) must leave the start state checked by assertStartedOver. A busy camera makes the shutter
 * do nothing until freed. HostCamera.busy is static, so freeCamera resets it after each test.
 */
package com.evsavo.project.jobs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.emax.grillpro.R;
import com.evsavo.host.HostCamera;
import com.evsavo.project.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shutter makes a share image; Facebook shares it with a text; email sends it; back and cancel start over. */
public class PhotoTest extends AppTest {
	/**
	 * Decor view set by each test before shoot and assertStartedOver read it.
	 */
	private View root;

	@Test
	public void pictureBecomesShareImageSharedByFacebookAndEmail() {
		root = startApp().getWindow().getDecorView();
		click(root, R.id.menu_takePhone);
		// The preview surface is created by hand, as the camera needs it before a shot.
		HostCamera.createPreviewSurface((SurfaceView) root.findViewById(R.id.takephone_surfaceview));

		shoot();
		Bitmap image = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.share_img)).getDrawable()).getBitmap();
		int w = image.getWidth(), h = image.getHeight();
		// The picture turned upright: its sky on the right, the grill on the left.
		assertTrue(near(0x87CEEB, image.getPixel(w * 9 / 10, h / 2)));
		assertTrue(near(0x444444, image.getPixel(w / 10, h * 9 / 10)));
		// Counts pure-white pixels in the top-left area of w/2 by h/3.
		assertTrue("temperature text drawn over the grill", countWhite(image, w / 2, h / 3) > 0);

		click(root, R.id.layout_share_facebook);
		click(root, R.id.share_submit_tv);
		// An empty text shares nothing, so no toast appears.
		assertNull("nothing shared with an empty text", ShadowToast.getLatestToast());
		((EditText) root.findViewById(R.id.share_input)).setText("Ribs tonight");
		click(root, R.id.share_submit_tv);
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertStartedOver();

		shoot();
		click(root, R.id.layout_share_email);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attached file must exist with content.
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		click(root, R.id.takephone_back_btn);
		assertStartedOver();

		shoot();
		click(root, R.id.layout_share_twitter);
		click(root, R.id.share_cancel_tv);
		assertStartedOver();

		// Facebook, then the share button again and email: the submit still shown, with the text
		// still in, shares nothing.
		shoot();
		click(root, R.id.layout_share_facebook);
		click(root, R.id.takephone_center_btn);
		click(root, R.id.layout_share_email);
		assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
		// Cleared so the null check sees only toasts from the next click.
		ShadowToast.reset();
		click(root, R.id.share_submit_tv);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void busyCameraGivesNoPreviewAndAnIdleShutterUntilFree() {
		HostCamera.busy = true;
		root = startApp().getWindow().getDecorView();
		click(root, R.id.menu_takePhone);
		SurfaceView preview = root.findViewById(R.id.takephone_surfaceview);
		HostCamera.createPreviewSurface(preview);
		click(root, R.id.takephone_center_btn);
		assertStartedOver();

		HostCamera.busy = false;
		HostCamera.createPreviewSurface(preview);
		shoot();
	}

	@After
	public void freeCamera() {
		HostCamera.busy = false;
	}

	private void shoot() {
		View share = root.findViewById(R.id.share_view);
		click(root, R.id.takephone_center_btn);
		waitUntil("share image", 5000, () -> share.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, root.findViewById(R.id.takephone_back_btn).getVisibility());
	}

	private void assertStartedOver() {
		assertEquals(View.GONE, root.findViewById(R.id.share_view).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.takephone_back_btn).getVisibility());
	}

	private static boolean near(int rgb, int pixel) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((rgb >> shift & 0xFF) - (pixel >> shift & 0xFF)) > 8) return false;
		return true;
	}

	private static int countWhite(Bitmap b, int w, int h) {
		int n = 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((b.getPixel(x, y) & 0xFFFFFF) == 0xFFFFFF) n++;
		return n;
	}
}
