/*
 * Opens the sharing accounts screen from settings three times, so each check also shows that the
 * state set by a tap outlives the screen. Email is expected to be authorized in every state,
 * whether it was tapped or not.
 */
package com.evsavo.project.jobs;

import android.view.View;

import com.emax.grillpro.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The sharing accounts screen shows and toggles Facebook and Twitter authorization. */
public class AuthorizeTest extends SettingsScreenTest {

	/**
	 * A row shows its text and one of two images; the hidden image is INVISIBLE rather than GONE,
	 * so it still takes up its space in the row.
	 */
	private static void assertRow(View v, int textId, int checkId, int noCheckId, boolean yes) {
		assertEquals(yes ? "Authorized" : "Not authorized", text(v, textId));
		assertEquals(yes ? View.VISIBLE : View.INVISIBLE, v.findViewById(checkId).getVisibility());
		assertEquals(yes ? View.INVISIBLE : View.VISIBLE, v.findViewById(noCheckId).getVisibility());
	}

	private static void assertAccounts(View v, boolean facebook, boolean twitter) {
		assertRow(v, R.id.authorize_facebook_text, R.id.authorize_facebook_check_img, R.id.authorize_facebook_no_check_img, facebook);
		assertRow(v, R.id.authorize_twitter_text, R.id.authorize_twitter_check_img, R.id.authorize_twitter_no_check_img, twitter);
		assertRow(v, R.id.authorize_email_text, R.id.authorize_email_check_img, R.id.authorize_email_no_check_img, true);
	}

	@Test
	public void tapsAuthorizeAndRemoveAccounts() {
		View main = startApp().getWindow().getDecorView();
		View v = openSetting(main, R.id.set_authorize_item).getWindow().getDecorView();
		assertAccounts(v, false, false);
		click(v, R.id.authorize_facebook_check);
		assertAccounts(v, true, false);

		View again = openSetting(main, R.id.set_authorize_item).getWindow().getDecorView();
		assertAccounts(again, true, false);
		// Each of these taps flips its own account, so Twitter turns on and Facebook off, while
		// tapping email leaves it authorized.
		click(again, R.id.authorize_twitter_check);
		click(again, R.id.authorize_facebook_check);
		click(again, R.id.authorize_email_check);
		assertAccounts(again, false, true);
		assertAccounts(openSetting(main, R.id.set_authorize_item).getWindow().getDecorView(), false, true);
	}
}
