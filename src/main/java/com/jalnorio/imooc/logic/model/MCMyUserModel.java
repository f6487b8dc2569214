/*
 * Parses the login reply into an MCMyUserModel. The parent's parser fills the shared user fields
 * into a handed-in instance, then the same JSON text is read again for the site list, the
 * learning-space address and the login type.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录返回的用户信息：站点列表和学习空间地址
 */
public class MCMyUserModel extends MCFullUserModel {
	private static final long serialVersionUID = 1L;

	private List<MediaItem> sites;
	private String learSpaceAddress;
	private String learLoginType;

	public List<MediaItem> getSites() {
		return sites;
	}

	public void setSites(List<MediaItem> sites) {
		this.sites = sites;
	}

	public String getLearSpaceAddress() {
		return learSpaceAddress;
	}

	public void setLearSpaceAddress(String learSpaceAddress) {
		this.learSpaceAddress = learSpaceAddress;
	}

	public String getLearLoginType() {
		return learLoginType;
	}

	public void setLearLoginType(String learLoginType) {
		this.learLoginType = learLoginType;
	}

	@Override
	public MCMyUserModel modelWithData(Object result) {
		MCMyUserModel userModel = new MCMyUserModel();
		// MCFullUserModel fills the instance handed to setFullUserModel.
		setFullUserModel(userModel);
		MCFullUserModel parsed = super.modelWithData(result);
		// The handed instance is cleared as soon as the parent has parsed, so it is set only for
		// this one call.
		setFullUserModel(null);
		// The parent's result serves only as a success check: a null ends with null, otherwise
		// userModel, not parsed, is returned.
		if (parsed == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			JSONArray siteArray = jsonObject.optJSONArray("sites");
			// A missing sites array leaves sites null rather than an empty list. Each entry
			// becomes a MediaItem whose missing keys read as empty strings; a failure partway
			// through leaves sites unset but still returns the model.
			if (siteArray != null) {
				List<MediaItem> siteList = new ArrayList<MediaItem>();
				for (int i = 0; i < siteArray.length(); i++) {
					JSONObject site = siteArray.getJSONObject(i);
					MediaItem item = new MediaItem();
					item.setType(site.optString("type"));
					item.setPath(site.optString("path"));
					item.setUrl(site.optString("url"));
					siteList.add(item);
				}
				userModel.setSites(siteList);
			}
			// isNull is true for an absent key or a JSON null, so either case leaves the field
			// null instead of storing text.
			if (!jsonObject.isNull("learSpaceAddress")) {
				userModel.setLearSpaceAddress(jsonObject.getString("learSpaceAddress"));
			}
			if (!jsonObject.isNull("learLoginType")) {
				userModel.setLearLoginType(jsonObject.getString("learLoginType"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userModel;
	}
}
