package com.jalnorio.imooc;

import com.jalnorio.imooc.ui.index.MCMainApplication;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

import stubserver.StubServer;

/**
 * The app's own application, with its server setting pointed at the stub server on this machine
 * before it starts, as the setting would stand on a device.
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

	@Override
	public void onCreate() {
		ConfigStore.putString(this, AppConstants.SERVER_URL, AppConstants.SERVER_URL, URL);
		ConfigStore.putString(this, AppConstants.TEST_LOCAL_URL_KEY, AppConstants.TEST_LOCAL_URL_KEY, URL);
		super.onCreate();
	}
}
