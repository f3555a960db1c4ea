/*
 * Base click listener that plays the click sound on every tap, including ignored ones. When the
 * hall's main handler exists, it passes a tap on to onSoundClick and then ignores further taps for
 * 500 ms. Without that handler, every tap goes through.
 */
package com.gallalia.gk.app;

import android.view.View;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;

/**
 * 带音效和点击事件
 */
public abstract class SoundClickListener implements View.OnClickListener {

	private boolean mCanOnClick = true;

	public abstract void onSoundClick(View v);

	@Override
	public void onClick(View v) {
		((BiBiApplication) BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("sound click");

		// 500ms 内只响应一次点击
		if (FatherFragmentActivity.mHallActivity.mMainHandler != null) {
			if (!mCanOnClick) {
				return;
			}

			// Closed before the reopen is posted, so taps within the next 500 ms return early.
			mCanOnClick = false;

			FatherFragmentActivity.mHallActivity.mMainHandler.postDelayed(
					new Runnable() {

						@Override
						public void run() {
							mCanOnClick = true;
						}
					}, 500);
		}

		onSoundClick(v);
	}

}
