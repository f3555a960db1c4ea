/*
 * Reports a login event to the server's statistics.client_log method through GKHttpWrapper.get.
 */
package com.gallalia.gk.statistics;

import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class StatisticsUtils {
	
	public static void loginEvent() {
        RequestParams params = new RequestParams();
        
        params.put("method", "statistics.client_log");
        params.put("event_id", "login");
        
        // Both callback methods are empty, so this method ignores the response and any failure
        // reported to the callback.
        GKHttpWrapper.get(params, GacRestObject.class, new DefaultHttpRequestCallback() {

			@Override
			public void onSuccess(GacObject result) {}

			@Override
			public void onFailure(int restCode, Throwable throwable) {}
        	
        });
	}
}
