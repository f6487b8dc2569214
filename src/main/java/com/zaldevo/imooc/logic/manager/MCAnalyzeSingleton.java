/*
 * Logs in with the default account through MCCommonService. On success it saves the returned user
 * with ConfigStore and puts the result and list into ResultCache, the cache whose contents
 * LoginManager hands to its callback. The caller's callback runs after this step whether or not
 * the login succeeded.
 */
package com.zaldevo.imooc.logic.manager;

import android.content.Context;

import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.runstat.MCRunStart;
import com.zaldevo.imooc.logic.cache.ResultCache;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.device.DeviceInfo;
import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;

import java.util.List;

/**
 * Gets a user for a screen that has none: logs in with the app's default account
 * (AppConfig.defaultUserName / defaultPassword) and stores that user as the logged-in one.
 */
public class MCAnalyzeSingleton {

	private static MCAnalyzeSingleton instance;

	public static MCAnalyzeSingleton getInstance() {
		if (instance == null) {
			instance = new MCAnalyzeSingleton();
		}
		return instance;
	}

	public void requestUser(final Context context, final AnalyzeCallback callback) {
		new MCCommonService().loginByJalnorio(AppConfig.defaultUserName, AppConfig.defaultPassword,
				MCRunStart.MCServiceType.MC_SERVICE_TYPE_APP, DeviceInfo.getDeviceId(context),
				MCRunStart.MCPlatType.MC_PLAT_TYPE_ANDROID, MCRunStart.MCAPPType.MC_APP_TYPE_IMOOC, "",
				new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
						// Saves only when the call succeeded and the first list item is an
						// MCFullUserModel. A success with an empty list, or with another model
						// first, saves nothing but still reaches the callback.
						if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS && list.size() > 0
								&& list.get(0) instanceof MCFullUserModel) {
							ConfigStore.saveUser((MCFullUserModel) list.get(0), context);
							ResultCache.getInstance().put(result, list);
						}
						if (callback != null) {
							callback.OnAnalyzeBackBlock(result, list);
						}
					}
				}, context);
	}
}
