/*
 * Plain holder for a group of task resources with its title, author, cover, description, start and
 * end time, status, remark, extra and tag, all kept as text.
 */
package com.zaldevo.imooc.logic.model;

import java.util.List;

public class ResourceGroup {
	/**
	 * Every text field starts as an empty string, so its getter returns null only if a caller
	 * explicitly sets null.
	 */
	private String title = "";
	private String author = "";
	private String cover = "";
	private String desc = "";
	private String startTime = "";
	private String endTime = "";
	private String status = "";
	private String remark = "";
	private String extra = "";
	private String tag = "";
	
	/**
	 * Unlike the text fields, the resource list starts null and stays null until setResources is
	 * called. The setter stores the caller's list itself, so later changes to that list appear
	 * here.
	 */
	private List<TaskResource> resources;

	public List<TaskResource> getResources() {
		return resources;
	}

	public void setResources(List<TaskResource> resources) {
		this.resources = resources;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
