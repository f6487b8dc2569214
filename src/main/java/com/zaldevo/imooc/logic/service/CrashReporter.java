/*
 * Sends one crash report to the crash endpoint. The fields of ExtraInfoModel are copied into named
 * POST parameters, preprocessed, and sent asynchronously. Whatever the server replies, the
 * callback is invoked once with the converted status and an empty list.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.imooc.logic.model.ExtraInfoModel;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one crash (as CrashHandler fills ExtraInfoModel: phone = device, lastName = stack trace,
 * address = package, country = version, zipCode = exception) to the server.
 */
public class CrashReporter extends BaseApiService {

	public void report(ExtraInfoModel info, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().crashReportUrl;
		// Each ExtraInfoModel field is copied to a server parameter name. For example, getLastName
		// goes out as "trace" and getZipCode goes out as "exception".
		Map<String, String> params = new HashMap<String, String>();
		params.put("device", info.getPhone());
		params.put("trace", info.getLastName());
		params.put("packageName", info.getAddress());
		params.put("version", info.getCountry());
		params.put("exception", info.getZipCode());
		// The raw map passes through PreprocessParams before sending, as in the other services.
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				// The reply body is used only to build the status. No models are parsed, so the
				// list is always empty.
				callback.OnAnalyzeBackBlock(toServiceResult(result, responeData), new ArrayList());
			}
		};
		NetworkManager.postAsync(request, context);
	}
}
