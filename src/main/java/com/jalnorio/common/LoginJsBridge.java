/*
 * Exposes handle to JavaScript in a WebView. The flag "login" opens MCNewLoginActivity and
 * finishes the hosting activity.
 */
package com.jalnorio.common;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jalnorio.imooc.ui.login.MCNewLoginActivity;

public class LoginJsBridge {
	private Activity activity;

	/**
	 * Leaves activity null, so handle("login") on an instance built this way throws
	 * NullPointerException.
	 */
	public LoginJsBridge() {
	}

	public LoginJsBridge(Activity activity) {
		super();
		this.activity = activity;
	}

	@JavascriptInterface
	public void handle(String flag) {
		// Any flag other than "login", including null, is ignored.
		if ("login".equals(flag)) {
			Intent intent = new Intent();
			intent.setClass(activity, MCNewLoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
