/*
 * Mutable record of where playback stopped, identified by user, site, course and node; it only
 * holds values and does no parsing.
 */
package com.zaldevo.imooc.logic.model;

/**
 * 本地保存的播放位置记录
 */
public class StudyRecord {
	private String courseId;
	private String nodeId;
	/**
	 * Stored and returned as text with no conversion, so a caller that needs a number must parse
	 * it.
	 */
	private String currentPosition;
	private String siteCode;
	private String userId;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
