package com.jalnorio.imooc;

import com.jalnorio.imooc.ui.index.MCMainApplication;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import stubserver.StubServer;

/**
 * The app's own application, with its server setting pointed at the stub server on this machine
 * before it starts, as the setting would stand on a device. Each test starts with the server's
 * seed data.
 */
public class LocalServerApp extends MCMainApplication {

	public static final String URL;

	static {
		try {
			URL = "http://127.0.0.1:" + StubServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The host's handler of uncaught exceptions (Android sets one before the application starts): prints them. */
	public static final Thread.UncaughtExceptionHandler HOST = (thread, e) -> e.printStackTrace();

	/** The default handler of uncaught exceptions as the app left it at its start. */
	public static Thread.UncaughtExceptionHandler installed;

	@Override
	public void onCreate() {
		try {
			StubServer.reset();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ConfigStore.putString(this, AppConstants.SERVER_URL, AppConstants.SERVER_URL, URL);
		ConfigStore.putString(this, AppConstants.TEST_LOCAL_URL_KEY, AppConstants.TEST_LOCAL_URL_KEY, URL);
		ConfigStore.putString(this, AppConstants.HOMEWORK_CONFIG, AppConstants.HOMEWORK_CONFIG, URL + "/homework.html");
		Thread.setDefaultUncaughtExceptionHandler(HOST);
		super.onCreate();
		installed = Thread.getDefaultUncaughtExceptionHandler();
		// The app's handler ends the process on a crash; here that would end the test JVM, so a crash
		// in a test's background thread goes back to the host's handler.
		Thread.setDefaultUncaughtExceptionHandler(HOST);
	}
}
