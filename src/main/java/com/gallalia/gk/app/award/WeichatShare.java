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

	/** WeChat scenes: a chat, or the timeline (moments). */
	public static final int SCENE_SESSION = 0;
	public static final int SCENE_TIMELINE = 1;

	private Activity mActivity;

	public WeichatShare(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Scene SCENE_TIMELINE opens WeChat's timeline share screen; any other scene lets WeChat pick
	 * the chat.
	 */
	public void sendText(String text, int scene) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (scene == SCENE_TIMELINE) {
			intent.setClassName(WECHAT_PACKAGE, TIMELINE_UI);
		} else {
			intent.setPackage(WECHAT_PACKAGE);
		}
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("WeichatShare", "WeChat cannot take the text: " + e.getMessage());
		}
	}
}
