/*
 * Per-question result after a self-test is submitted, read from JSON by modelWithData, which
 * returns null for null or empty input; getId always returns null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 自测提交后一道题的结果，index 从 1 起
 */
public class MCTestResultModel extends MCBaseModel {
	private int index;
	private int result;
	private String rightAnswer;
	private String analysis;

	public int getIndex() {
		return index;
	}

	/** 1 答对，0 答错 */
	public int getResult() {
		return result;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	@Override
	public MCTestResultModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCTestResultModel model = new MCTestResultModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			// Absent "index" or "result" give 0; since index starts at 1, a 0 index means the key
			// was missing or the JSON did not parse.
			model.index = object.optInt("index");
			model.result = object.optInt("result");
			model.rightAnswer = object.optString("rightAnswer");
			model.analysis = object.optString("analysis");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	@Override
	public String getId() {
		return null;
	}
}
