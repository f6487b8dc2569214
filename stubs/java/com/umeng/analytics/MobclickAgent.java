/*
 * Stand-in for Umeng's analytics agent (com.umeng.umsdk:analytics). The served 8.0.0 jar needs
 * Umeng's common SDK, whose classes fail bytecode verification under Robolectric, so this keeps
 * only the calls the app makes and reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void setCatchUncaughtExceptions(boolean enabled) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}
}
