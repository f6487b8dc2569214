/*
 * Wraps a form post: it builds a NetworkRequest from the url and params, sends it with
 * NetworkManager.postAsync, and turns the NetworkCallback answer into what a ResultCallback
 * expects.
 */
package com.zaldevo.base.network;

import android.content.Context;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.ResultCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Posts a form and hands the reply to a ResultCallback as a parsed MCServiceResult and its JSON.
 */
public class NetworkPoster {

	public static void post(String url, Map<String, String> params, final ResultCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = url;
		request.params = params;
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String msg) {
				// When there is no callback, the reply is dropped.
				if (callback == null) {
					return;
				}
				MCServiceResult serviceResult;
				JSONObject json = null;
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					serviceResult = MCServiceResult.resultWithData(msg);
					try {
						// A successful reply whose body is not a JSON object, such as an HTML
						// page, is marked as a failure, and json stays null.
						json = new JSONObject(msg);
					} catch (Exception e) {
						serviceResult.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE);
					}
				} else {
					// On failure, the original code and message are passed on, and json is null.
					serviceResult = MCServiceResult.resultWithData(result.getResultCode(), msg);
				}
				callback.onResult(serviceResult, json);
			}
		};
		NetworkManager.postAsync(request, context);
	}
}
