package com.evsavo.project.jobs;

import android.view.View;
import android.widget.TextView;

import com.emax.grillpro.R;
import com.evsavo.project.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The location text asks AMap's real client. Here (no key, no location permission granted,
 * no network) it answers on its own thread after some seconds of real time with error 12, so the
 * prompt shows again.
 */
public class LocationTest extends AppTest {

	@Test
	public void locationTextIsDisabledWhileAskingAndShowsPromptAgainOnError() {
		View root = startApp().getWindow().getDecorView();
		click(root, R.id.menu_takePhone);
		TextView location = root.findViewById(R.id.photo_location_text);
		location.setText("");

		location.performClick();
		assertFalse(location.isEnabled());
		waitUntil("AMap's answer", 30000, location::isEnabled);
		assertEquals(app.getString(R.string.get_location), location.getText().toString());
	}
}
