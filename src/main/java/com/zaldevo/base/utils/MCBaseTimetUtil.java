/*
 * Passes date reformatting on to DateUtils, with constants for the source pattern and a date-only
 * target pattern.
 */
package com.zaldevo.base.utils;

public class MCBaseTimetUtil {
	public static final String DATE_PATTERN_SOURCE = DateUtils.SOURCE_PATTERN;
	public static final String DATE_PATTERN_TARGET = "yyyy-MM-dd";

	public static String formatDate(String text, String sourcePattern, String targetPattern) {
		return DateUtils.formatDate(text, sourcePattern, targetPattern);
	}
}
