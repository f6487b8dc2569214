/*
 * Called on any instance, parseOption returns a new option holding the object's "id" and
 * "content", each "" when absent, and leaves the receiver unchanged.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

/**
 * 题目选项
 */
public class QuestionOptionModel {
	private String id;
	private String content;

	public QuestionOptionModel parseOption(JSONObject object) {
		QuestionOptionModel option = new QuestionOptionModel();
		option.id = object.optString("id");
		option.content = object.optString("content");
		return option;
	}
}
