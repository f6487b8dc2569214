package com.zaldevo.base.network;

import android.content.Context;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;

/**
 * The program's NetworkConfig: login type and token of the signed-in user, as ConfigStore holds
 * them. Registered once at start with NetworkManager.setConfig.
 */
public class MCNetworkConfig implements NetworkConfig {
	private static final int TIMEOUT = 30 * 1000;
	private final Context context;

	public MCNetworkConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public int getTimeout() {
		return TIMEOUT;
	}

	@Override
	public String getSessionId() {
		return ConfigStore.getValue(AppConstants.KEY_TOKEN, context).toString();
	}

	@Override
	public String getLoginType(Context context) {
		return ConfigStore.getValue(AppConstants.loginType, context).toString();
	}

	@Override
	public String getToken(Context context, String postUrl) {
		return ConfigStore.getValue(AppConstants.KEY_TOKEN, context).toString();
	}
}
