package com.zaldevo.imooc.logic.service;

import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.Map;

/**
 * Answer of a lookup that yields keyed values.
 */
public interface ProgressCallback {
	void onDataLoaded(MCServiceResult result, Map data);
}
