package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.logic.utils.AppUrls;

/**
 * Profile of the logged-in user or of a user by id, and saving the own profile. Replies carry
 * the user under "result" (MCFullUserModel keys).
 */
public class UserInfoApiImpl extends BaseApiService implements UserInfoApi {

	@Override
	public void loadUserProfile(AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().userInfoUrl, params(), MCFullUserModel.class, callback, context);
	}

	@Override
	public void saveUserProfile(MCUserModel userModel, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().updateUserInfoUrl, params("nickName", userModel.getNickname(),
				"trueName", userModel.getTrueName(), "mobile", userModel.getMobile(), "qq", userModel.getQq(),
				"email", userModel.getEmile(), "gender", userModel.getSex()), MCFullUserModel.class, callback, context);
	}

	@Override
	public void loadUserById(String uid, AnalyzeCallback callback, Context context) {
		postList(AppUrls.getInstance().userInfoUrl, params("uid", uid), MCFullUserModel.class, callback, context);
	}
}
