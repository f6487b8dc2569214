/*
 * Date formatting and parsing with SimpleDateFormat in the CHINA locale, using a new formatter on
 * every call. parseDate accepts epoch milliseconds or one of three patterns, tried from longest to
 * shortest. formatDate(String) builds on parseDate, and the three-argument formatDate converts
 * text from one given pattern to another.
 */
package com.zaldevo.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String SOURCE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DISPLAY_PATTERN = "yyyy-MM-dd HH:mm";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/** The current time in the given pattern. */
	public static String format(String pattern) {
		return formatDate(new Date(), pattern);
	}

	public static String formatDate(Date date, String pattern) {
		// A null date gives an empty string.
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** A date text (with or without a time) as yyyy-MM-dd. */
	public static String formatDate(String text) {
		Date date = parseDate(text);
		// Text that cannot be parsed, including null, is returned unchanged.
		return date == null ? text : formatDate(date, DATE_PATTERN);
	}

	public static String formatDate(String text, String sourcePattern, String targetPattern) {
		if (text == null) {
			return "";
		}
		try {
			return formatDate(new SimpleDateFormat(sourcePattern, Locale.CHINA).parse(text), targetPattern);
		} catch (ParseException e) {
			// Text that does not fit the source pattern is returned as it is.
			return text;
		}
	}

	/** Parses a date text of the server: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or epoch milliseconds. */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		// Ten or more digits are read as milliseconds; shorter digit strings fall through to the
		// patterns, where they fail.
		if (value.matches("\\d{10,}")) {
			return new Date(Long.parseLong(value));
		}
		String[] patterns = { DEFAULT_PATTERN, TIME_FORMAT, DATE_PATTERN };
		// SimpleDateFormat.parse ignores text left over after a match, so a shorter pattern would
		// accept a full timestamp and lose its time. Trying the longest pattern first keeps the
		// time.
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
