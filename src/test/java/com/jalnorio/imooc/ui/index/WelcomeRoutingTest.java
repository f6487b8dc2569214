package com.jalnorio.imooc.ui.index;

import android.app.Activity;
import android.content.Intent;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.imooc.Steps;
import com.jalnorio.imooc.TestSession;
import com.jalnorio.imooc.ui.course.MCItemListActivity;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.imooc.ui.setting.MCPersonComInfoActivity;
import com.zaldevo.imooc.logic.config.ConfigStore;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and where its 3 s timer leads, by the stored login and project. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class WelcomeRoutingTest {

	/** Runs the splash: its requests answer (ready) within the 3 s, then the timer ends; returns the screen it opened. */
	private static Intent splash(Predicate<WelcomeActivity> ready) throws InterruptedException {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int i = 0; i < 100 && !ready.test(welcome); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(ready.test(welcome));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	private static void logIn(String name) {
		Activity login = Steps.login(name, "123456");
		assertTrue(TestSession.await(() -> shadowOf(login).getNextStartedActivity() != null));
	}

	@Test
	public void nobodyLoggedInGoesToLogin() throws Exception {
		assertEquals(MCNewLoginActivity.class.getName(), splash(w -> true).getComponent().getClassName());
	}

	/** Left before its 3 s, the splash opens nothing; back on it, its 3 s start again. */
	@Test
	public void leftSplashOpensNothingUntilShownAgain() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.pause().stop();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		splash.restart().resume();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(MCNewLoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logged in with no project chosen: the person-info state decides (zhangsan's profile is complete). */
	@Test
	public void loggedInWithoutProjectGoesByThePersonInfoState() throws Exception {
		logIn("zhangsan");
		Intent next = splash(w -> w.getPersonInfoModel != null);
		assertEquals(MCItemListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MCItemListActivity", next.getStringExtra("classType"));
	}

	/** The person-info request fails (the server dropped the session): the personal info page. */
	@Test
	public void personInfoUnavailableGoesToPersonalInfo() throws Exception {
		logIn("zhangsan");
		stubserver.StubServer.expireSessions();
		Intent next = splash(w -> "获取个人信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MCPersonComInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("WelcomeActivity", next.getStringExtra("orientation"));
	}

	/** A project chosen on the project list (it stores these) opens the main screen. */
	@Test
	public void chosenProjectGoesToTheMainScreen() throws Exception {
		logIn("zhangsan");
		Activity app = Robolectric.buildActivity(Activity.class).get();
		ConfigStore.putString(app, "IntoItem", "IntoItem", "IntoItem");
		ConfigStore.putString(app, "ItemListId", "ItemListId", "it1");
		assertEquals(MCMainActivity.class.getName(), splash(w -> true).getComponent().getClassName());
		assertTrue(TestSession.await(() -> "YES".equals(ConfigStore.getString(RuntimeEnvironment.getApplication(), "isSelectCouse", "isSelectCouse"))));
	}
}
