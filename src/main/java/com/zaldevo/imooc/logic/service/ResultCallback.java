package com.zaldevo.imooc.logic.service;

import com.zaldevo.imooc.logic.model.MCServiceResult;

import org.json.JSONObject;

/**
 * Answer of a raw post: the reply status and the whole reply object (null when the reply was not
 * JSON).
 */
public interface ResultCallback {
	void onResult(MCServiceResult result, JSONObject body);
}
