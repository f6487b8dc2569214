/*
 * Mutable holder for one offline learning report; values are stored as given, with no parsing,
 * conversion or checks. Fields not yet assigned read as null or 0.
 */
package com.zaldevo.imooc.logic.model;

/**
 * 离线学习报告
 */
public class NetworkRequest {
	private String title;
	private int position;
	private String resourceId;
	private String duration;
	/**
	 * time is a long, unlike duration and score, which are kept as Strings.
	 */
	private long time;
	private int type;
	private String courseId;
	private String score;
	private int status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getScore() {
		return score;
	}

	public int getStatus() {
		return status;
	}
}
