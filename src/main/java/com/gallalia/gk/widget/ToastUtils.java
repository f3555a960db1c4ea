package com.gallalia.gk.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(CharSequence text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * duration is Toast.LENGTH_SHORT / LENGTH_LONG, or a time in milliseconds: a toast can only
	 * be short (2 s) or long (3.5 s), so more than 2000 ms shows a long one.
	 */
	public static void showToast(CharSequence text, Context context, int duration) {
		int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast.makeText(context, text, length).show();
	}
}
