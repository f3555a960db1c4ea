package com.gallalia.gk.app.award;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

/**
 * Hands text to the installed WeChat app through a plain ACTION_SEND intent.
 */
public class WeichatShare {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	private Activity mActivity;

	public WeichatShare(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Opens WeChat's timeline share screen: scene 1, the timeline (moments), is the only one the
	 * app shares to.
	 */
	public void sendText(String text, int scene) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setClassName(WECHAT_PACKAGE, TIMELINE_UI);
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("WeichatShare", "WeChat cannot take the text: " + e.getMessage());
		}
	}
}
