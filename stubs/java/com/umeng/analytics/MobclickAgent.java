/*
 * Stand-in for Umeng's analytics agent (com.umeng.umsdk:analytics). The served 8.0.0 jar needs
 * Umeng's common SDK, whose classes fail bytecode verification under Robolectric, so this keeps
 * only the calls the app makes and records page and event counts locally instead of reporting.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final Map<String, Integer> counts = new HashMap<String, Integer>();
	private static boolean catchUncaughtExceptions = true;

	public static void setCatchUncaughtExceptions(boolean enabled) {
		catchUncaughtExceptions = enabled;
	}

	public static synchronized void onPageStart(String page) {
		count("page:" + page);
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
		count("resume:" + context.getClass().getName());
	}

	public static void onPause(Context context) {
	}

	public static synchronized void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		count("event:" + eventId);
	}

	private static synchronized void count(String key) {
		Integer n = counts.get(key);
		counts.put(key, n == null ? 1 : n + 1);
	}
}
