/*
 * Holds the avatar upload reply: modelWithData parses the reply's JSON text into a new instance
 * with the success flag and the photo path, both kept as strings.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 上传头像返回结果：是否成功和头像的相对路径
 */
public class DeleteUpdateModel extends MCBaseModel {
	private String success;
	private String photo;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@Override
	public DeleteUpdateModel modelWithData(Object o1) {
		// Null or empty input gives null. Malformed JSON still yields an instance, with its fields
		// left null, because the exception is only printed.
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		DeleteUpdateModel model = new DeleteUpdateModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.setSuccess(object.optString("success"));
			model.setPhoto(object.optString("photo"));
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
