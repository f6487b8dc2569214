package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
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

	private void post(String url, Map<String, String> params, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = url;
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDataWithResult(result, responeData, MCFullUserModel.class, callback);
			}
		};
		NetworkManager.postAsync(request, context);
	}

	@Override
	public void loadUserProfile(AnalyzeCallback callback, Context context) {
		post(AppUrls.getInstance().userInfoUrl, new HashMap<String, String>(), callback, context);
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
		post(AppUrls.getInstance().updateUserInfoUrl, params, callback, context);
	}

	@Override
	public void loadUserById(String uid, AnalyzeCallback callback, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		post(AppUrls.getInstance().userInfoUrl, params, callback, context);
	}
}
