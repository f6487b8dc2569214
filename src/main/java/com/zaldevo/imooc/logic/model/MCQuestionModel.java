/*
 * Question model for course Q&A, built from one JSON object by modelWithData, which returns a new
 * instance or null for null or empty input. Scalars are read with opt calls, so absent keys take
 * defaults, and image links are copied from an optional array.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程问答中的一个问题
 */
public class MCQuestionModel extends MCBaseModel {
	private String id;
	private String body;
	private String submituserName;
	private String replyCount;
	private String publishDate;
	private boolean teacherReplay;
	private String userPic;
	/**
	 * Starts empty and is never null; getImgUrlList returns this same list, so callers see and can
	 * change it.
	 */
	private List<String> imgUrlList = new ArrayList<String>();

	@Override
	public String getId() {
		return id;
	}

	public String getBody() {
		return body;
	}

	public String getSubmituserName() {
		return submituserName;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public boolean isTeacherReplay() {
		return teacherReplay;
	}

	public String getUserPic() {
		return userPic;
	}

	public List<String> getImgUrlList() {
		return imgUrlList;
	}

	@Override
	public MCQuestionModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCQuestionModel model = new MCQuestionModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.id = object.optString("id");
			model.body = object.optString("body");
			model.submituserName = object.optString("submituserName");
			// replyCount stays a String; when the key is absent it becomes "0", while the other
			// string fields become "".
			model.replyCount = object.optString("replyCount", "0");
			model.publishDate = object.optString("publishDate");
			model.teacherReplay = object.optBoolean("teacherReplay");
			model.userPic = object.optString("userPic");
			JSONArray images = object.optJSONArray("imgUrlList");
			if (images != null) {
				for (int i = 0; i < images.length(); i++) {
					// An element that getString can't read throws; the catch below prints it, and
					// the model keeps the images added before that element.
					model.imgUrlList.add(images.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
