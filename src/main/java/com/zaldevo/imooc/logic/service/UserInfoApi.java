package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.imooc.logic.model.MCUserModel;

/**
 * 个人信息相关接口声明
 */
public interface UserInfoApi {

	/** 加载当前用户信息 */
	void loadUserProfile(AnalyzeCallback callback, Context context);

	/** 保存用户信息 */
	void saveUserProfile(MCUserModel userModel, AnalyzeCallback callback, Context context);


	/** 查询用户信息 */
	void loadUserById(String uid, final AnalyzeCallback callback, Context context);
	
}
