/*
 * Maps one note from a JSON string into a serializable model holding its text, tag, course, author
 * fields, dates and public and recommended flags. modelWithData builds a new instance per call,
 * runs title and note text through RequestUtils.formatText and derives lastPerateDate from the
 * update or creation date. It returns null for empty input or any parse failure, so callers get
 * either a fully parsed note or nothing.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.MCBaseModel;
import com.zaldevo.imooc.logic.utils.RequestUtils;

/**
 * 我的笔记
 */
public class MCMyNoteModel extends MCBaseModel implements Serializable {
	private final static String TAG = MCMyNoteModel.class.getSimpleName();
	private String id;
	private String title;
	private String photo;
	private String content;
	private String tag;
	private String courseId;
	private String userId;
	private String ssuUserId;
	private String ssoUserTrueName;
	private String createDate;
	private String updateDate;
	private String lastPerateDate;

	public String getLastPerateDate() {
		return lastPerateDate;
	}

	public void setLastPerateDate(String lastPerateDate) {
		this.lastPerateDate = lastPerateDate;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSsuUserId() {
		return ssuUserId;
	}

	public void setSsuUserId(String ssuUserId) {
		this.ssuUserId = ssuUserId;
	}

	public String getSsoUserTrueName() {
		return ssoUserTrueName;
	}

	public void setSsoUserTrueName(String ssoUserTrueName) {
		this.ssoUserTrueName = ssoUserTrueName;
	}

	/** 是否公开 */
	private boolean isPublic;
	/** 是否推荐 */
	private boolean isTRecommend;

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isTRecommend() {
		return isTRecommend;
	}

	public void setTRecommend(boolean isTRecommend) {
		this.isTRecommend = isTRecommend;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Static, and returns the class-name constant; the note's own tag field is read through
	 * getMTag instead.
	 */
	public static String getTag() {
		return TAG;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@Override
	public MCMyNoteModel modelWithData(Object result) {
		MCMyNoteModel model;
		if (result == null || result.toString().length() <= 0) {
			return null;
		}
		model = new MCMyNoteModel();
		try {
			// A malformed string throws here and the catch returns null, so no partly filled note
			// is handed back.
			JSONObject jNote = new JSONObject(result.toString());
			// optString gives an empty string for a missing key and, with Android's org.json, the
			// text "null" for a JSON null value; the JSON key note maps to content and loginId to
			// userId.
			model.setId(jNote.optString("id"));
			model.setTitle(RequestUtils.formatText(jNote.optString("title")));
			model.setContent(RequestUtils.formatText(jNote.optString("note")));
			model.setTag(jNote.optString("tag"));
			model.setCourseId(jNote.optString("courseId"));
			model.setUserId(jNote.optString("loginId"));
			model.setSsuUserId(jNote.optString("ssuUserId"));
			model.setSsoUserTrueName(jNote.optString("ssoUserTrueName"));

			// If updateDate is JSON null its text is "null" and createDate is used instead, e.g.
			// {"createDate":"a","updateDate":null} gives "a"; a missing updateDate gives an empty
			// string, which is kept.
			model.setLastPerateDate(jNote.optString("updateDate").equals("null") ? jNote.optString("createDate")
					: jNote.optString("updateDate"));
			model.setCreateDate(jNote.optString("createDate"));
			model.setUpdateDate(jNote.optString("updateDate"));
			// Photo stays null when the key is absent or JSON null, instead of taking an empty or
			// "null" string.
			if (!jNote.isNull("photo"))
				model.setPhoto(jNote.optString("photo"));

			// Only the exact string "1" sets a flag to true; any other value or an absent key
			// leaves the default false.
			if (jNote.has("isPublic")) {
				if ("1".equals(jNote.getString("isPublic")))
					model.setPublic(true);
			}
			if (jNote.has("isTRecommend")) {
				if ("1".equals(jNote.getString("isTRecommend")))
					model.setTRecommend(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return model;
	}
}
