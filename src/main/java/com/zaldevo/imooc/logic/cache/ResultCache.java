package com.zaldevo.imooc.logic.cache;

import com.zaldevo.imooc.logic.model.MCServiceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the result of the last login (its status and the user models it returned) until logout.
 */
public class ResultCache {

	private static ResultCache instance;
	private MCServiceResult result;
	private List list = new ArrayList();

	public static ResultCache getInstance() {
		if (instance == null) {
			instance = new ResultCache();
		}
		return instance;
	}

	public void put(MCServiceResult result, List list) {
		this.result = result;
		this.list = list == null ? new ArrayList() : new ArrayList(list);
	}

	public MCServiceResult getResult() {
		return result;
	}

	public List getList() {
		return list;
	}

	public void clear() {
		result = null;
		list = new ArrayList();
	}
}
