/*
 * Declares loading a user's address by province, city and area ids, and uploading a file by path;
 * both report to an AnalyzeCallback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * 用户相关接口
 */
public interface UserApi {

	/** 加载用户地址 */
	void loadPersonAddress(String userId, int prov_id, int city_id, int area_id, AnalyzeCallback callback, Context context);

	void uploadFile(String path, Context context,AnalyzeCallback callback);

}
