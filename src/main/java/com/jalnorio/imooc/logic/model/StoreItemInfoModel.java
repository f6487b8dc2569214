/*
 * Parses one card product from JSON text into an id and a name, and gives null for null or empty
 * input.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

import org.json.JSONObject;

/**
 * 卡商品
 */
public class StoreItemInfoModel extends BaseModel {
	private String id;
	private String name;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public StoreItemInfoModel modelWithData(Object o1, Object o2) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		StoreItemInfoModel model = new StoreItemInfoModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.setId(object.optString("id"));
			model.setName(object.optString("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
