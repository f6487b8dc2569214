/*
 * Upload result read from the "shortPath" and "link" keys; getId returns shortPath, so the short
 * path serves as this model's identity.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 上传文件的结果：短路径和访问地址
 */
public class MCUploadModel extends MCBaseModel {
	private String shortPath;
	private String link;

	public String getShortPath() {
		return shortPath;
	}

	public String getLink() {
		return link;
	}

	@Override
	public MCUploadModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCUploadModel model = new MCUploadModel();
		try {
			// Invalid JSON is printed and both fields stay null, so getId then returns null.
			JSONObject object = new JSONObject(o1.toString());
			model.shortPath = object.optString("shortPath");
			model.link = object.optString("link");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	@Override
	public String getId() {
		return shortPath;
	}
}
