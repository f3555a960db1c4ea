/*
 * Base REST callback that leaves onSuccess to subclasses and handles each failure by showing a
 * toast. The toast uses the application context from the GKClient singleton.
 */
package com.gallalia.gk.callback;

import android.content.Context;
import android.widget.Toast;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.R;
import com.gallalia.gk.model.GacObject;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * HTTP请求回调接口
 * 
 *
 */
public abstract class DefaultHttpRequestCallback<T extends GacObject> implements RestCallback<T> {

	@Override
	public abstract void onSuccess(T result);
	
	@Override
	public void onFailure(int restCode, Throwable throwableException) {
		Context context = GKClient.getInstance().getApplicationContext();
		// Every branch shows the same network-timeout string, so connect, timeout, unknown-host,
		// socket and any other exception give the same message. restCode is not read.
		if (throwableException instanceof ConnectException
				|| throwableException instanceof SocketTimeoutException) {
			Toast.makeText(context, context.getString(R.string.rkgac_network_timeoout), 1000).show();
		} else if (throwableException instanceof UnknownHostException) {
			Toast.makeText(context, context.getString(R.string.rkgac_network_timeoout), 1000).show();
		} else if (throwableException instanceof SocketException) {
			Toast.makeText(context, context.getString(R.string.rkgac_network_timeoout), 1000).show();
		} else {
			Toast.makeText(context, context.getString(R.string.rkgac_network_timeoout), 1000).show();
		}
	}

}
