/*
 * Forum topic model parsed from JSON and Serializable so it can be passed whole; modelWithData
 * builds a fresh instance, leaves the receiver unchanged and returns null for null or empty input.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 课程的主题讨论区，nodeId 是所属小节 id
 */
public class MCForumModel extends MCBaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nodeId;
	private String title;

	@Override
	public String getId() {
		return id;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public MCForumModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCForumModel model = new MCForumModel();
		try {
			// Invalid JSON is printed and yields a model whose fields stay null; keys that are
			// absent become "" through optString.
			JSONObject object = new JSONObject(o1.toString());
			model.id = object.optString("id");
			model.nodeId = object.optString("nodeId");
			model.title = object.optString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
