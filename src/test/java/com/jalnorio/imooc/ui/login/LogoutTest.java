/*
 * Checks both ways the app leaves an account: the exit button on the settings page, and a server
 * that refuses the old session. Each test logs zhangsan in and then checks that the saved user id
 * became empty and that MCNewLoginActivity is started. It also checks what the server or the toast
 * says afterwards. The expiry test drives the main looper by hand, because the logout waits on the
 * handler of MoocApplication and only runs when that looper is idled.
 */
package com.jalnorio.imooc.ui.login;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving the account: the settings' exit, and a reply that says the login has expired. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class LogoutTest {

	/**
	 * Reads through the application context, because in the expiry test no activity is left to
	 * read from.
	 */
	private static String userId() {
		return ConfigStore.getValue(AppConstants.KEY_USER_ID, RuntimeEnvironment.getApplication()).toString();
	}

	@Test
	public void exitClearsTheUserEndsTheSessionAndShowsLogin() {
		MCMainActivity main = TestSession.loginToMain("zhangsan", "123456");
		TestSession.openMenu(main, R.id.setting_layout);
		// Pops every queued started intent, so the peek after logout sees only the start that
		// logout makes.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens the login opened
		}
		main.findViewById(R.id.setting_logout).performClick();
		// The user id is already empty right after the click, and the main screen is finishing.
		assertEquals("", userId());
		assertTrue(main.isFinishing());
		assertTrue(TestSession.await(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals(MCNewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the menu header followed the logout broadcast
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_pic).getVisibility());
		assertEquals("", ConfigStore.getValue(AppConstants.KEY_USER_NAME, main).toString());
		// the server's session is gone: a request with the old cookie is refused
		AtomicReference<MCServiceResult> after = new AtomicReference<>();
		// Asks the server for person info with whatever session the app still holds. A 403 error
		// code shows the session ended on the server too.
		new MCCommonService().YiaiGetPersonInfo(main, (result, list) -> after.set(result));
		assertTrue(TestSession.await(() -> after.get() != null));
		assertEquals(403, after.get().getErrorcode());
	}

	/** The server has dropped the session: the main screen's requests all come back 403, and the app logs out once. */
	@Test
	public void expiredLoginLogsOutOnceAndShowsLogin() throws Exception {
		MCNewLoginActivity login = LoginTest.fill("zhangsan", "123456");
		login.findViewById(R.id.login).performClick();
		// get, not peek, takes the login's started intent out of the queue.
		assertTrue(TestSession.await(() -> shadowOf(login).getNextStartedActivity() != null));
		// Expiring the sessions after login makes every request from the new main screen come back
		// refused.
		StubServer.expireSessions();
		Robolectric.buildActivity(MCMainActivity.class).setup();
		MoocApplication app = MoocApplication.getInstance();
		// Waits for a message with code 40030 to be pending on the app's handler before the looper
		// is drained.
		assertTrue(TestSession.await(() -> app.getmHandler().hasMessages(40030)));
		// Twenty rounds of a 50 ms sleep plus an idle, about one second, let the other refused
		// replies arrive. The final idle then runs anything posted up to 10 seconds ahead.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("", userId());
		assertEquals("登录过期请重新登录", ShadowToast.getTextOfLatestToast());
		Application shell = RuntimeEnvironment.getApplication();
		// Login is started from the application with the clear-task and new-task flags. The null
		// on the next start shows it happened once, even though several requests were refused.
		Intent shown = shadowOf(shell).getNextStartedActivity();
		assertEquals(MCNewLoginActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, shown.getFlags());
		assertNull(shadowOf(shell).getNextStartedActivity());
	}
}
