package com.jalnorio.imooc.logic.model;

/**
 * 用户设置页的信息（页面只声明了字段）
 */
public class WebtrnInfoModel {
}
