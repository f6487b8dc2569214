package com.zaldevo.imooc.logic.utils;

public class IntParser {

	/** Text as an int; null or unreadable text gives 0. */
	public static int parse(String value) {
		return NumberUtil.toInteger(value).intValue();
	}
}
