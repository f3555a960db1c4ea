package com.gallalia.gk.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Formats a time in milliseconds with a SimpleDateFormat pattern.
	 */
	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Remaining seconds as "HH:mm:ss"; from one day up, the number of whole days.
	 */
	public static String formatCountDown(long seconds) {
		if (seconds >= 24 * 60 * 60) {
			return String.valueOf(seconds / (24 * 60 * 60));
		}
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
