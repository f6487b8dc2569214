/*
 * Parses one live lesson from JSON and turns its status and times into display text.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 直播课：status 0 未开放，其他值可进入
 */
public class LiveLesson extends MCBaseModel {
	private String id;
	private String title;
	private String note;
	private int status;
	private String startTime;
	private String endTime;
	private String liveLink;

	@Override
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public int getStatus() {
		return status;
	}

	public String getLiveLink() {
		return liveLink;
	}

	public String getStatusText() {
		// Only status 0 gives the not-started label; any other status, such as 1 or 2, gives the
		// enter label.
		return status == 0 ? "直播未开始" : "进入直播";
	}

	public String buildPlayLabel() {
		// For a parsed lesson, optString fills missing times with empty strings, so the label
		// shows blanks around the dash rather than null.
		return "直播时间：" + startTime + " - " + endTime;
	}

	@Override
	public LiveLesson modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		LiveLesson lesson = new LiveLesson();
		try {
			JSONObject object = new JSONObject(o1.toString());
			lesson.id = object.optString("id");
			lesson.title = object.optString("title");
			lesson.note = object.optString("note");
			// optInt gives 0 for a missing or non-numeric status, so such a lesson counts as not
			// open.
			lesson.status = object.optInt("status");
			lesson.startTime = object.optString("startTime");
			lesson.endTime = object.optString("endTime");
			lesson.liveLink = object.optString("liveLink");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lesson;
	}
}
