package com.zaldevo.imooc.logic.service;

import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.List;

/**
 * Answer of a service call: the reply status and the models parsed from it (never null when it
 * comes from BaseApiService).
 */
public interface AnalyzeCallback<T> {
	void OnAnalyzeBackBlock(MCServiceResult result, List<T> list);
}
