/*
 * Full-screen error screen for failed HTTP requests, which shares the static errorCach queue and
 * isErrorWindowShown flag with GKHttpWrapperErrorHandler. A finger lift replays every queued
 * request through GKHttpWrapper.get and then finishes. If the screen closes any other way,
 * onDestroy empties the queue instead.
 */
package com.gallalia.gk.app;

import android.os.Bundle;
import android.view.MotionEvent;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.net.GKHttpWrapper;
import com.gallalia.gk.net.GKHttpWrapperErrorHandler;

public class HttpErrorHandler extends FatherFragmentActivity {
	/**
	 * Set by the tap path so that onDestroy knows the queue was already replayed.
	 */
	private boolean retry = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_http_error);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Only the release triggers a retry, so one tap fires once.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			retry = true;
			int size = GKHttpWrapperErrorHandler.errorCach.size();
			// Walks backwards so that remove(i) leaves the lower indices in place; a size of 3
			// removes index 2, then 1, then 0.
			for (int i = size - 1; i >= 0; i--) {
				GKHttpWrapperErrorHandler.ParamCach<GacRestObject> error = GKHttpWrapperErrorHandler.errorCach.remove(i);
				GKHttpWrapper.get(error.params, error.restObjectClass, error.callback);
			}
			handled = true;
			GKHttpWrapperErrorHandler.isErrorWindowShown = false;
			finish();
		} else {
			handled = super.dispatchTouchEvent(ev);
		}
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		// Reached without a tap, for example through Back, so the queued requests are dropped
		// rather than replayed.
		if(!retry) {
			GKHttpWrapperErrorHandler.errorCach.clear();
			GKHttpWrapperErrorHandler.isErrorWindowShown = false;
		}
		super.onDestroy();
	}
}
