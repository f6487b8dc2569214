package com.zaldevo.imooc.logic.service;

import android.content.Context;

/**
 * UserService plus reading a user's profile by id.
 */
public class UserServiceImpl extends UserService {

	public void getUserInfo(String uid, AnalyzeCallback callback, Context context) {
		new UserInfoApiImpl().loadUserById(uid, callback, context);
	}
}
