package com.zaldevo.imooc.logic.utils;

public class NumberUtil {

	/** Text as an Integer; null, empty or unreadable text gives 0. */
	public static Integer toInteger(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}
