/*
 * Serializable model holding one id, filled from the "id" key of a JSON object.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

public class MCDemoModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;

	@Override
	public MCDemoModel modelWithData(Object o1) {
		if (o1 != null && o1.toString().length() > 0) {
			MCDemoModel entity = new MCDemoModel();
			try {
				JSONObject json = new JSONObject(o1.toString());
				entity.setId(json.optString("id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike the other models, a parse failure still returns a new instance, with id left
			// null.
			return entity;
		}
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
