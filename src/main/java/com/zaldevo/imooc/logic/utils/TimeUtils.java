package com.zaldevo.imooc.logic.utils;

/**
 * Study and play times: "HH:MM:SS" text and seconds.
 */
public class TimeUtils {

	/** Milliseconds as "HH:MM:SS"; negative values count as 0. */
	public static String formatTime(long millis) {
		long seconds = millis < 0 ? 0 : millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** "HH:MM:SS", "MM:SS" or plain seconds as seconds; empty or unreadable text gives 0. */
	public static long parseTime(String time) {
		if (time == null || time.trim().length() == 0) {
			return 0;
		}
		long seconds = 0;
		try {
			for (String part : time.trim().split(":")) {
				seconds = seconds * 60 + (long) Double.parseDouble(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	/** Milliseconds as whole seconds, in text. */
	public static String toSeconds(long millis) {
		return String.valueOf(millis / 1000);
	}

	/** Whole seconds between two millisecond times, in text. */
	public static String getSecondsBetween(long startMillis, long stopMillis) {
		return String.valueOf((stopMillis - startMillis) / 1000);
	}
}
