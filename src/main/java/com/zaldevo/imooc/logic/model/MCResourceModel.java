/*
 * Holds the HTML body of a text resource, read from the "content" key; modelWithData returns null
 * for null or empty input.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 图文资源的内容（HTML）
 */
public class MCResourceModel extends MCBaseModel {
	private String content;

	public String getContent() {
		return content;
	}

	@Override
	public MCResourceModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCResourceModel model = new MCResourceModel();
		try {
			// Invalid JSON leaves content null, and a missing key gives "".
			model.content = new JSONObject(o1.toString()).optString("content");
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
