package com.gallalia.gk.battle.tools;

import android.util.Log;

/**
 * android.util.Log with a level threshold for the battle code: a message is printed only
 * when its level is at least the set level. Nothing is printed until setLogLevel lowers it.
 */
public class XLog {

	private static final String TAG = "BattleXLog";
	private static int logLevel = Log.ASSERT;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void d(String msg) {
		if (logLevel <= Log.DEBUG) {
			Log.d(TAG, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (logLevel <= Log.INFO) {
			Log.i(tag, "" + msg);
		}
	}
}
