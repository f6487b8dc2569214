/*
 * Runs the login screen in Robolectric with LocalServerApp as the application and checks where
 * each kind of input leads: a toast and no saved user for refused input, or the saved user id,
 * site code and next screen for a good login. fill builds a fresh, fully set-up activity with both
 * fields typed. The click helpers then press login and wait for the toast, the site-choice dialog
 * or the next started activity, because the login answer arrives later than the click. The saved
 * user id, read through ConfigStore, is the shared state every test checks, and an empty string
 * means no one is logged in.
 */
package com.jalnorio.imooc.ui.login;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.course.MCItemListActivity;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: refused input, the server's message, one site, several sites, remember password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class LoginTest {

	/**
	 * Each call builds a new activity through setup, so its views exist before text is typed.
	 * Nothing is clicked here, which leaves each test, including LogoutTest, to choose what
	 * follows.
	 */
	public static MCNewLoginActivity fill(String name, String password) {
		MCNewLoginActivity login = Robolectric.buildActivity(MCNewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		return login;
	}

	/** Clicks login and returns the list of the site choice that opens. */
	public static ListView siteChoice(MCNewLoginActivity login) {
		login.findViewById(R.id.login).performClick();
		// The dialog is found by its fragment tag only after the server reply has had time to open
		// it. assertTrue fails the test if the await reports that the dialog never appeared.
		assertTrue(TestSession.await(() -> login.getFragmentManager().findFragmentByTag("SITE-KEY") != null));
		DialogFragment choice = (DialogFragment) login.getFragmentManager().findFragmentByTag("SITE-KEY");
		ListView sites = (ListView) choice.getDialog().findViewById(cn.com.zaldevo.mooc.R.id.dialog_list);
		// Waiting for the click listener makes sure a later performItemClick reaches the login
		// code and not a list that is not wired up yet.
		assertTrue(TestSession.await(() -> sites.getOnItemClickListener() != null));
		return sites;
	}

	/**
	 * The await result is ignored, so a login that shows no toast returns null and the caller's
	 * assertEquals reports it.
	 */
	private static String toastAfterLogin(MCNewLoginActivity login) {
		login.findViewById(R.id.login).performClick();
		TestSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns the saved user id as text; the tests treat an empty string as logged out.
	 */
	private static String userId(Context context) {
		return ConfigStore.getValue(AppConstants.KEY_USER_ID, context).toString();
	}

	@Test
	public void emptyFieldsAndNoNetworkAreRefused() {
		// The empty password is checked before the network. The first toast must be the
		// empty-field message, and the no-network message only comes once a password is typed.
		MCNewLoginActivity login = fill("zhangsan", "");
		assertEquals(login.getString(R.string.email_null_error), toastAfterLogin(login));
		// Resetting keeps the next toastAfterLogin from returning the first message a second time.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		// A null active network info makes ConnectivityManager report the device as offline.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(login.getString(R.string.no_network_label), toastAfterLogin(login));
		// Neither refusal saved a user.
		assertEquals("", userId(login));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		MCNewLoginActivity login = fill("zhangsan", "654321");
		// The toast shows the server's message text as it arrives. The failed login leaves no user
		// and starts no screen.
		assertEquals("用户名或密码错误", toastAfterLogin(login));
		assertEquals("", userId(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** One site: the user is saved and the person-info state (zhangsan's is complete) leads to the project list. */
	@Test
	public void oneSiteLogsInAndRoutesToTheProjectList() {
		MCNewLoginActivity login = fill("zhangsan", "123456");
		login.findViewById(R.id.login).performClick();
		// peek leaves the intent queued, so the get on the next line can still read it.
		assertTrue(TestSession.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MCItemListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u1", userId(login));
		// The single site's code is saved along with the user id, and the login screen finishes
		// itself.
		assertEquals("yiai", ConfigStore.getValue(AppConstants.SITE_CODE, login).toString());
		assertTrue(login.isFinishing());
	}

	/** Several sites: the site choice lists them and the login goes to the one picked. */
	@Test
	public void severalSitesShowTheChoiceAndLogInToThePickedSite() {
		MCNewLoginActivity login = fill("lisi", "123456");
		ListView sites = siteChoice(login);
		// No toast appears, because with two sites the login waits for a choice instead of
		// reporting.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, sites.getAdapter().getCount());
		// Each adapter item prints as a one-entry map keyed by the dialog's tag; item 1 is the
		// second site.
		assertEquals("{SITE-KEY=演示站点}", sites.getAdapter().getItem(1).toString());
		// Picking position 1 leads to the main screen rather than the project list, and saves user
		// u2 with that site's code.
		sites.performItemClick(null, 1, 1);
		assertTrue(TestSession.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		assertEquals(MCMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("u2", userId(login));
		assertEquals("demo", ConfigStore.getValue(AppConstants.SITE_CODE, login).toString());
	}

	@Test
	public void rememberedPasswordFillsTheFormNextTime() {
		MCNewLoginActivity login = fill("zhangsan", "123456");
		((CheckBox) login.findViewById(R.id.login_recordpwd_check)).setChecked(true);
		login.findViewById(R.id.login).performClick();
		// The await result is ignored here; the checks below show whether the values were saved.
		TestSession.await(() -> !"".equals(userId(login)));
		// A second, separate activity has to fill its form from what the first one stored, not
		// from the first activity's views.
		MCNewLoginActivity next = Robolectric.buildActivity(MCNewLoginActivity.class).setup().get();
		assertEquals("zhangsan", ((EditText) next.findViewById(R.id.email_edit)).getText().toString());
		assertEquals("123456", ((EditText) next.findViewById(R.id.password_edit)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.login_recordpwd_check)).isChecked());
	}
}
