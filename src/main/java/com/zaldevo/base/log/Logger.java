/*
 * Static logging helpers that pass messages to Android Log at verbose, debug or info level, but
 * only while the static debug flag is true.
 */
package com.zaldevo.base.log;

import android.util.Log;

public class Logger {
	public static boolean debug = false;

	public static void log(String tag, String msg) {
		if (debug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
