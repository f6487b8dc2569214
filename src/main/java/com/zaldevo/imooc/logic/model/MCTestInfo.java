/*
 * Serializable map from question-type key to count and score, filled by MCTestModel.modelWithData
 * and parcelled inside MCTestModel.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 自测的题型统计，键为 DANXUAN、DUOXUAN、PANDUAN
 */
public class MCTestInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public Map<String, MCTestStatisticInfo> statistics = new HashMap<String, MCTestStatisticInfo>();
}
