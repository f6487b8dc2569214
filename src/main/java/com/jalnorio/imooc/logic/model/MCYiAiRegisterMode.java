/*
 * Any non-empty reply gives a new, empty instance and null or empty input gives null; no field of
 * the reply is read.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

/**
 * 发送验证码、注册、修改密码、保存个人信息和退出的返回结果；调用方只看返回码
 */
public class MCYiAiRegisterMode extends MCBaseModel {

	@Override
	public MCBaseModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		return new MCYiAiRegisterMode();
	}

	@Override
	public String getId() {
		return null;
	}
}
