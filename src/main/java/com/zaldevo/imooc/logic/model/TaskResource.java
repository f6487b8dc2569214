/*
 * Plain holder for one task resource's name, url, type, icon and size, all stored as text with no
 * parsing or checks, so each field stays null until its setter is called.
 */
package com.zaldevo.imooc.logic.model;

public class TaskResource {
	private String name;
	private String url;
	private String type;
	private String icon;
	private String size;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
}
