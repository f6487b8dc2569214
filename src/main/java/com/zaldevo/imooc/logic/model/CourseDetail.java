/*
 * Holds one discussion comment as plain fields that callers fill and read through accessors; it
 * parses no JSON itself.
 */
package com.zaldevo.imooc.logic.model;

/**
 * 主题讨论中一条评论：school 是内容，endDate 是评论人，startDate 是被回复人，tag 是时间，
 * url 是头像，teacher 是所属回帖 id，courseName 是评论 id（回复时作为目标），link 是未发送的草稿
 */
public class CourseDetail {
	/**
	 * Each string field stays null until it is set, so a reader sees null, not an empty string,
	 * for anything not filled.
	 */
	private String school;
	private String teacher;
	private String startDate;
	private String endDate;
	private String tag;
	private String url;
	private String link;
	private String courseName;
	/**
	 * Stays false until setVisible is called.
	 */
	private boolean visible;

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
