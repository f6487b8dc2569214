/*
 * Page statistics built on the Umeng MobclickAgent. onPageStart stores the elapsed realtime for
 * each page name in a shared map. onPageEnd removes that entry and reports the seconds spent as
 * the value of a page_time event with a page attribute. The tracked resume and pause methods pass
 * straight through to MobclickAgent.onResume and onPause.
 */
package com.zaldevo.base.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtil {
	private static final String TAG = "StatisticsUtil";
	private static final String PAGE_TIME_EVENT = "page_time";
	private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

	public static void onPageStart(String page, Context context, int count) {
		synchronized (pageStarts) {
			// Starting the same page again replaces the earlier time, so only the latest start is
			// counted.
			pageStarts.put(page, SystemClock.elapsedRealtime());
		}
	}

	/** Reports the seconds spent on the page since onPageStart. */
	public static void onPageEnd(String page, Context context, int count) {
		Long start;
		synchronized (pageStarts) {
			start = pageStarts.remove(page);
		}
		// An end without a matching start, or with no context, reports nothing, though the stored
		// start is still removed.
		if (start == null || context == null) {
			return;
		}
		// The seconds are truncated; for example, 90500 ms gives 90.
		int seconds = (int) ((SystemClock.elapsedRealtime() - start) / 1000);
		Logger.log(TAG, page + " " + seconds + "s");
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("page", page);
		MobclickAgent.onEventValue(context, PAGE_TIME_EVENT, attrs, seconds);
	}

	public static void onTrackedPageResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onTrackedPagePause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onTrackedFragmentResume(Context context, String page) {
		MobclickAgent.onResume(context);
	}

	public static void onTrackedFragmentPause(Context context, String page) {
		MobclickAgent.onPause(context);
	}
}
