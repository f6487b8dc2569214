package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile of the logged-in user or of a user by id, and saving the own profile. Replies carry
 * the user under "result" (MCFullUserModel keys).
 */
public class UserInfoApiImpl extends BaseApiService implements UserInfoApi {

	@Override
	public void loadUserProfile(AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().userInfoUrl, new HashMap<String, String>(), MCFullUserModel.class, callback, context);
	}

	@Override
	public void saveUserProfile(MCUserModel userModel, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickName", userModel.getNickname());
		params.put("trueName", userModel.getTrueName());
		params.put("mobile", userModel.getMobile());
		params.put("qq", userModel.getQq());
		params.put("email", userModel.getEmile());
		params.put("gender", userModel.getSex());
		postList(AppUrls.getInstance().updateUserInfoUrl, params, MCFullUserModel.class, callback, context);
	}

	@Override
	public void loadUserById(String uid, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		postList(AppUrls.getInstance().userInfoUrl, params, MCFullUserModel.class, callback, context);
	}
}
