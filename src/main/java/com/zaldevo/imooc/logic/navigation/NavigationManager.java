package com.zaldevo.imooc.logic.navigation;

import android.content.Context;

/**
 * Holds how the app opens its login screen and its main screen; set by the app shell at start.
 */
public class NavigationManager {

	public interface NavigationListener {
		void loginInListener(Context context);

		void jumpToMainListener(Context context);
	}

	private static NavigationManager instance;
	private NavigationListener navigationListener;

	public static NavigationManager getInstance() {
		if (instance == null) {
			instance = new NavigationManager();
		}
		return instance;
	}

	public void setNavigationListener(NavigationListener listener) {
		this.navigationListener = listener;
	}

	public NavigationListener getNavigationListener() {
		return navigationListener;
	}
}
