package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.AppConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts requests through NetworkManager and turns replies into an MCServiceResult and a list of
 * models. The reply envelope is read by MCServiceResult.resultWithData(String); the models come
 * from "result" (or "data" when there is no "result"): an array gives one model per element, an
 * object gives one model. The list handed to the callback is never null.
 */
public class BaseApiService {

	private static final String TAG = "MCBaseService";

	/** Request parameters from key, value, key, value... */
	protected static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** The startIndex of a 1-based page of 10. */
	protected static String start(int page) {
		return String.valueOf((page - 1) * 10);
	}

	/** The map to send: the caller's parameters plus the site code when the caller set none. */
	public Map<String, String> PreprocessParams(Map<String, String> params, Context context) {
		Map<String, String> map = params == null ? new HashMap<String, String>() : params;
		if (!map.containsKey("siteCode") && !map.containsKey("params.siteCode")) {
			map.put("siteCode", AppConfig.siteCode);
		}
		return map;
	}

	/** Status of a reply: the transport failure as it came, else the envelope's code as MCServiceResult maps it. */
	protected MCServiceResult toServiceResult(MCCommonResult netResult, String body) {
		if (netResult == null || netResult.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS) {
			MCResultCode code = netResult == null || netResult.getResultCode() == null ? MCResultCode.MC_RESULT_CODE_FAILURE : netResult.getResultCode();
			return MCServiceResult.resultWithData(code, netResult == null ? null : netResult.getResultDesc());
		}
		return MCServiceResult.resultWithData(body);
	}

	private static JSONObject toJson(String body) {
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	/** The payload of a reply: "result", else "data"; null when neither is there. */
	private static Object payload(JSONObject json) {
		if (json == null) {
			return null;
		}
		Object value = json.opt("result");
		if (value == null || value == JSONObject.NULL) {
			value = json.opt("data");
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			try {
				if (text.startsWith("[")) {
					return new JSONArray(text);
				} else if (text.startsWith("{")) {
					return new JSONObject(text);
				}
			} catch (Exception e) {
			}
		}
		return value;
	}

	/** One model built with the class's modelWithData(item) or modelWithData(item, envelope). */
	private static Object buildModel(Class modelClass, Object item, Object envelope) {
		try {
			Object factory = modelClass.getDeclaredConstructor().newInstance();
			if (envelope != null) {
				Method method = modelClass.getMethod("modelWithData", Object.class, Object.class);
				return method.invoke(factory, item, envelope);
			}
			Method method = modelClass.getMethod("modelWithData", Object.class);
			return method.invoke(factory, item);
		} catch (Exception e) {
			Logger.log(TAG, "model " + modelClass.getSimpleName() + " not built: " + e);
			return null;
		}
	}

	private static List parseItems(Object payload, Class modelClass, Object envelope) {
		List list = new ArrayList();
		if (payload instanceof JSONArray) {
			JSONArray array = (JSONArray) payload;
			for (int i = 0; i < array.length(); i++) {
				Object model = buildModel(modelClass, array.opt(i), envelope);
				if (model != null) {
					list.add(model);
				}
			}
		} else if (payload instanceof JSONObject) {
			Object model = buildModel(modelClass, payload, envelope);
			if (model != null) {
				list.add(model);
			}
		}
		return list;
	}

	private static void answer(AnalyzeCallback callback, MCServiceResult result, List list) {
		if (callback != null) {
			callback.OnAnalyzeBackBlock(result, list);
		}
	}

	/** List reply: one model per element of the payload. */
	public void analyzeDataWithResult(MCCommonResult netResult, String body, Class modelClass, AnalyzeCallback callback) {
		MCServiceResult result = toServiceResult(netResult, body);
		answer(callback, result, parseItems(payload(toJson(body)), modelClass, null));
	}

	/** Object reply: one model built from the whole reply. */
	public void analyzeDataWithResultObj(MCCommonResult netResult, String body, Class modelClass, AnalyzeCallback callback) {
		MCServiceResult result = toServiceResult(netResult, body);
		JSONObject json = toJson(body);
		answer(callback, result, parseItems(json, modelClass, null));
	}

	/** Reply whose payload is one record (or a list of them); without payload the whole reply is the record. */
	public void analyzeDownloadResResult(MCCommonResult netResult, String body, Class modelClass, AnalyzeCallback callback) {
		MCServiceResult result = toServiceResult(netResult, body);
		JSONObject json = toJson(body);
		Object payload = payload(json);
		answer(callback, result, parseItems(payload == null ? json : payload, modelClass, null));
	}

	/**
	 * Webtrn replies. Modes "" and "two": one model per element of "result", built with the whole
	 * reply as second argument (for "currentDate" and the like). Mode "getpersoninfo": one model
	 * from the whole reply.
	 */
	public void YiAianalyzeDataWithResult(String mode, MCCommonResult netResult, String body, Class modelClass, AnalyzeCallback callback) {
		MCServiceResult result = toServiceResult(netResult, body);
		JSONObject json = toJson(body);
		if ("getpersoninfo".equals(mode)) {
			answer(callback, result, parseItems(json, modelClass, null));
		} else {
			answer(callback, result, parseItems(payload(json), modelClass, json == null ? null : json.toString()));
		}
	}

	/** Posts params to url and parses the reply as a list of modelClass (analyzeDataWithResult). */
	protected void postList(String url, Map<String, String> params, final Class modelClass, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = url;
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDataWithResult(result, responeData, modelClass, callback);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	/**
	 * Posts params to url and answers with the reply status named name, whose description is the
	 * raw reply; the list holds the request sent and the extra map given.
	 */
	public void commonService(String url, final String name, Map<String, String> params, final Map extra, final AnalyzeCallback callback, Context context) {
		final NetworkRequest request = new NetworkRequest();
		request.url = url;
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult netResult, String body) {
				Logger.log(TAG, name + " responeData:" + body);
				MCServiceResult result = toServiceResult(netResult, body);
				result.setName(name);
				if (netResult != null && netResult.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
					result.setResultDesc(body);
				}
				List list = new ArrayList();
				list.add(request);
				list.add(extra);
				answer(callback, result, list);
			}
		};
		NetworkManager.postAsync(request, context);
	}
}
