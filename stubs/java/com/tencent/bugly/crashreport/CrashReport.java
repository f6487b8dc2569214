/*
 * Stand-in for Tencent Bugly's crash-report service (com.tencent.bugly:crashreport). The served
 * library connects to its own outside host as soon as it starts, which no run here may do, so this
 * keeps the one call the app makes and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
