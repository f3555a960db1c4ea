package com.gallalia.gk.tools;

public class MemInfoUtils {

	/**
	 * Logs the Java heap use (KB) with the tag.
	 */
	public static void showMemxx(String tag) {
		Runtime rt = Runtime.getRuntime();
		XLog.i("MemInfo", tag + " max:" + rt.maxMemory() / 1024 + " total:" + rt.totalMemory() / 1024
				+ " free:" + rt.freeMemory() / 1024 + " used:" + (rt.totalMemory() - rt.freeMemory()) / 1024);
	}
}
