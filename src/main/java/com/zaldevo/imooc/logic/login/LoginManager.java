/*
 * Waits for a login to finish. login() registers a one-shot receiver for ACTION_LOGIN on the
 * application context, then asks the navigation listener to open the login screen. When the
 * broadcast comes, the callback gets the result and list held in ResultCache. Only the latest
 * wait, held in pending, stays live.
 */
package com.zaldevo.imooc.logic.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.cache.ResultCache;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.navigation.NavigationManager;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;

/**
 * Opens the login screen and answers the callback once the login broadcast (ACTION_LOGIN) comes,
 * with the cached login result.
 */
public class LoginManager {

	private static LoginManager instance;
	private BroadcastReceiver pending;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void login(Activity activity, final AnalyzeCallback callback) {
		final Context app = activity.getApplicationContext();
		// A new login drops the earlier wait, whose callback then never runs; the catch covers a
		// receiver that is already unregistered.
		if (pending != null) {
			try {
				app.unregisterReceiver(pending);
			} catch (Exception e) {
			}
		}
		pending = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Ignores a broadcast that reaches a receiver a later login has replaced.
				if (pending != this) {
					return;
				}
				app.unregisterReceiver(this);
				pending = null;
				MCServiceResult result = ResultCache.getInstance().getResult();
				// With nothing cached, the callback still gets a success result, with null data.
				if (result == null) {
					result = MCServiceResult.resultWithData(MCResultCode.MC_RESULT_CODE_SUCCESS, null);
				}
				if (callback != null) {
					callback.OnAnalyzeBackBlock(result, ResultCache.getInstance().getList());
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(pending, new IntentFilter(AppConstants.ACTION_LOGIN), Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(pending, new IntentFilter(AppConstants.ACTION_LOGIN));
		}
		// Without a listener no login screen opens, and the receiver stays registered until some
		// ACTION_LOGIN broadcast arrives.
		NavigationManager.NavigationListener listener = NavigationManager.getInstance().getNavigationListener();
		if (listener != null) {
			listener.loginInListener(activity);
		}
	}
}
