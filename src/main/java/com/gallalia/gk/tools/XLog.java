package com.gallalia.gk.tools;

import android.util.Log;

/**
 * android.util.Log with a level threshold: a message is printed only when its level
 * (Log.VERBOSE .. Log.ERROR) is at least the set level. Nothing is printed until
 * setLogLevel lowers it (the engineer screen sets 1, which prints everything).
 */
public class XLog {

	private static final String TAG = "XLog";
	private static int logLevel = Log.ASSERT;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void v(String tag, String msg) {
		if (logLevel <= Log.VERBOSE) {
			Log.v(tag, "" + msg);
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, "" + msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (logLevel <= Log.INFO) {
			Log.i(tag, "" + msg);
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, "" + msg);
		}
	}
}
