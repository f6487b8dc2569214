/*
 * Declares the user-info operations: fetching user info, uploading an avatar or another image from
 * a local file path, and setting the avatar from a parameter map. It also declares two
 * String-returning variants that take a server URL, service type, parameter map and user id. Every
 * method except settingAvatar also takes an AnalyzeCallback.
 */
package com.jalnorio.imooc.logic.service_;

import android.content.Context;

import com.zaldevo.imooc.logic.service.AnalyzeCallback;

import java.util.Map;

public interface WebtrnUserInfoServiceInterface {

	public void getUserInfo(AnalyzeCallback analyzeCallback, Context context);

	public void uploadAvatar(String imagePath,
			AnalyzeCallback analyzeCallback, Context context);
	public void uploadImage(String imagePath,
			AnalyzeCallback analyzeCallback, Context context);
	
	public void settingAvatar(Map<String,Object> params,Context context);
	
	public String getUserInfo(String serverUrl, int serviceType, Map<String, Object> paramMap, long userId, AnalyzeCallback analyzeCallBack, Context context);
	
	public String SettingUserInfo(String serverUrl, int serviceType, Map<String, Object> paramMap, long userId, AnalyzeCallback analyzeCallBack, Context context);
}
