/*
 * Homework model read from a JSON object with "id" and "title"; modelWithData returns a new
 * instance, or null for null or empty input.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 作业
 */
public class MCHomeworkModel extends MCBaseModel {
	private String id;
	private String title;

	@Override
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public MCHomeworkModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCHomeworkModel model = new MCHomeworkModel();
		try {
			// Invalid JSON is printed, not thrown, so the caller still gets a model, with null id
			// and title.
			JSONObject object = new JSONObject(o1.toString());
			model.id = object.optString("id");
			model.title = object.optString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
