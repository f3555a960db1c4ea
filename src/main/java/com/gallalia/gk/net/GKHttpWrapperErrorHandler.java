/*
 * Records a failed request's parameters, result class and callback in a shared static list when
 * the app is in the foreground, and opens the HttpErrorHandler activity. The static
 * isErrorWindowShown flag keeps later failures from opening it again while it stays true, so those
 * failures only join the list.
 */
package com.gallalia.gk.net;

import android.content.Context;
import android.content.Intent;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.app.HttpErrorHandler;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.tools.AppUtils;

import java.util.ArrayList;

public class GKHttpWrapperErrorHandler {

	public static ArrayList<ParamCach<GacRestObject>> errorCach = new ArrayList<ParamCach<GacRestObject>>();
	
	public static boolean isErrorWindowShown = false;
	
	public static <T extends GacRestObject> void
	        dealError(RequestParams params, Class<T> restObjectClass, RestCallback<T> callback) {
		
		Context context = BiBiApplication.getBiBiApplicationContext();
		// Failures that happen while the app is in the background are dropped, neither cached nor
		// shown.
		if (AppUtils.isAppOnForegroundByTask(context, context.getPackageName())) {
			
			GKHttpWrapperErrorHandler.errorCach.add(new ParamCach(params, restObjectClass, callback));
			
			if (!isErrorWindowShown) {
			    Intent intent = new Intent(context, HttpErrorHandler.class);
	    	    // This flag is required because the activity is started from an application
	    	    // context rather than from an activity.
	    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    context.startActivity(intent);
	    	    
	    	    isErrorWindowShown = true;
			}

		}
	}
	
	public static class ParamCach<T extends GacRestObject> {
		public RequestParams params;
		public Class<T> restObjectClass;
		public RestCallback<T> callback;
		
		public ParamCach(RequestParams params, Class<T> restObjectClass, RestCallback<T> callback) {
			this.params = params;
			this.restObjectClass = restObjectClass;
			this.callback = callback;
		}
	}
}
