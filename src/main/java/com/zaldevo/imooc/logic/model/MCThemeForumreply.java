/*
 * Forum reply model parsed from one JSON object, with like state and nested comments.
 * modelWithData derives otherUserZambia from whether "zambiaNames" is empty, and comment from
 * whether any comment was parsed. It also maps each comment onto a CourseDetail's fields. The
 * setters change like, comment and draft state after parsing, and nothing keeps the derived flags
 * in step with the names or the list afterward.
 */
package com.zaldevo.imooc.logic.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题讨论的一条回帖，带点赞人和评论
 */
public class MCThemeForumreply extends MCBaseModel {
	private String id;
	private String parentId;
	private String body;
	private String nickName;
	private String time;
	private String handIamgeUrl;
	private boolean digest;
	/** 当前用户是否赞过 */
	private boolean zambia;
	private boolean otherUserZambia;
	private String otherZambiaNames;
	private boolean comment;
	/**
	 * Comments are stored as CourseDetail objects whose field names do not match their content;
	 * getList returns this live list.
	 */
	private List<CourseDetail> list = new ArrayList<CourseDetail>();
	/**
	 * modelWithData never fills this field, so it stays null until setTempDraft is called.
	 */
	private String tempDraft;

	@Override
	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getBody() {
		return body;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTime() {
		return time;
	}

	public String getHandIamgeUrl() {
		return handIamgeUrl;
	}

	public boolean isDigest() {
		return digest;
	}

	public boolean getZambia() {
		return zambia;
	}

	public void setZambia(boolean zambia) {
		this.zambia = zambia;
	}

	public boolean isOtherUserZambia() {
		return otherUserZambia;
	}

	public void setOtherUserZambia(boolean otherUserZambia) {
		this.otherUserZambia = otherUserZambia;
	}

	public String getOtherZambiaNames() {
		return otherZambiaNames;
	}

	public void setOtherZambiaNames(String otherZambiaNames) {
		this.otherZambiaNames = otherZambiaNames;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public List<CourseDetail> getList() {
		return list;
	}

	public String getTempDraft() {
		return tempDraft;
	}

	public void setTempDraft(String tempDraft) {
		this.tempDraft = tempDraft;
	}

	/**
	 * "zambiaNames" is the comma-separated list of users who liked the reply. Each of "comments"
	 * becomes a CourseDetail (see there for the field roles).
	 */
	@Override
	public MCThemeForumreply modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCThemeForumreply reply = new MCThemeForumreply();
		try {
			JSONObject object = new JSONObject(o1.toString());
			reply.id = object.optString("id");
			reply.parentId = object.optString("parentId");
			reply.body = object.optString("body");
			reply.nickName = object.optString("nickName");
			reply.time = object.optString("time");
			reply.handIamgeUrl = object.optString("photo");
			reply.digest = object.optBoolean("digest");
			reply.zambia = object.optBoolean("zambia");
			reply.otherZambiaNames = object.optString("zambiaNames");
			// Example: "" gives false and "a,b" gives true; an absent key also gives "", and so
			// false.
			reply.otherUserZambia = !TextUtils.isEmpty(reply.otherZambiaNames);
			JSONArray comments = object.optJSONArray("comments");
			if (comments != null) {
				for (int i = 0; i < comments.length(); i++) {
					JSONObject item = comments.getJSONObject(i);
					// Mapping: courseName holds the comment id, teacher the parent reply id,
					// school the body, endDate the nickname, startDate the replyTo value, tag the
					// time and url the photo.
					CourseDetail detail = new CourseDetail();
					detail.setCourseName(item.optString("id"));
					detail.setTeacher(reply.id);
					detail.setSchool(item.optString("body"));
					detail.setEndDate(item.optString("nickName"));
					detail.setStartDate(item.optString("replyTo"));
					detail.setTag(item.optString("time"));
					detail.setUrl(item.optString("photo"));
					reply.list.add(detail);
				}
			}
			// Set only after the loop ends. If a comment entry throws, this line is skipped and
			// comment stays false even though earlier comments are in the list.
			reply.comment = !reply.list.isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply;
	}
}
