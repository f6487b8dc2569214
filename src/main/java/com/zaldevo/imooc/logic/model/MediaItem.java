/*
 * Serializable site entry whose field names don't match their roles, as the class comment records;
 * all three are plain get/set pairs with no checks.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 站点：path 是站点编码，type 是站点主机（登录后换成完整地址），url 是站点名称
 */
public class MediaItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String type;
	private String url;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
