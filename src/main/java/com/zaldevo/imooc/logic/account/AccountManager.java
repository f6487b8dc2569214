/*
 * A singleton created on first use. logout calls MCCommonService.YiaiLoginOut with the application
 * context, and when that answers it broadcasts ACTION_LOGOUT and passes the result and list on to
 * the caller's callback.
 */
package com.zaldevo.imooc.logic.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;

import java.util.List;

/**
 * Logs the user out on the server, tells the app (ACTION_LOGOUT) and answers the callback.
 */
public class AccountManager {

	private static AccountManager instance;

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public void logout(Activity activity, final AnalyzeCallback callback) {
		// Uses the application context, so the asynchronous answer does not keep the activity
		// alive.
		final Context app = activity.getApplicationContext();
		new MCCommonService().YiaiLoginOut(app, new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
				// The logout broadcast is sent for every answer, success or not, before the
				// caller's callback runs.
				app.sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
				if (callback != null) {
					callback.OnAnalyzeBackBlock(result, list);
				}
			}
		});
	}
}
