package com.jalnorio.imooc;

import android.app.Activity;
import android.view.View;

import com.jalnorio.imooc.ui.index.MCMainActivity;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test steps several areas share: log in through the login screen, open the main screen, wait for a state. */
public final class TestSession {

	private TestSession() {
	}

	/** Logs in on the login screen and returns the main screen with its sliding menu. */
	public static MCMainActivity loginToMain(String name, String password) {
		Activity login = Steps.login(name, password);
		await(() -> !AppConstants.NO_USER.equals(String.valueOf(ConfigStore.getValue(AppConstants.KEY_USER_ID, login))));
		return Robolectric.buildActivity(MCMainActivity.class).setup().get();
	}

	/** Clicks a menu entry of the main screen and lets the page it opens start. */
	public static void openMenu(MCMainActivity main, int entryId) {
		View entry = main.findViewById(entryId);
		entry.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the condition holds (requests answer on background threads); at most 3 s of the test clock and about 12 s of real time. */
	public static boolean await(BooleanSupplier condition) {
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
