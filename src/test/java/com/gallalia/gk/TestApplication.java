package com.gallalia.gk;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.NoopUserTokenHandler;
import org.robolectric.util.ReflectionHelpers;

import com.loopj.android.http.AsyncHttpClient;

import com.nineoldandroids.animation.ValueAnimator;

import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.message.MessageManage;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.net.GKHttpWrapper;
import com.gallalia.gk.net.GKHttpWrapperErrorHandler;
import com.gallalia.gk.storage.DataCenter;

/**
 * Robolectric makes a new application for each test but keeps the classes' static state: clear
 * the singletons and flags that a fresh process would not have, then start the app as usual.
 */
public class TestApplication extends BiBiApplication {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(GKClient.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DataCenter.class, "dataCenter", null);
		HallActivity.exist = false;
		ReflectionHelpers.setStaticField(BattleData.class, "mBattleData", ReflectionHelpers.callConstructor(BattleData.class));
		BattleCenter.isBattleStarted = false;
		MainActivity.mOpenByGame = false;
		FatherFragmentActivity.mHallActivity = null;
		FatherFragmentActivity.mOrientation = 0;
		ReflectionHelpers.setStaticField(MessageManage.class, "mMessageManage", null);
		NotificationCenter.defaultCenter().deleteObservers();
		GKHttpWrapperErrorHandler.isErrorWindowShown = false;
		ValueAnimator.clearAllAnimations();
		super.onCreate();
		ReflectionHelpers.setStaticField(GKHttpWrapper.class, "API_URL", null);
		// loopj shares one HttpContext among its requests; the proxy interceptor and the user-token
		// handler alone read the connection another request put there, and may find it shut down.
		// The stand-ins take no proxy, no login by HTTP and no SSL, which those two look for.
		AsyncHttpClient client = ReflectionHelpers.getStaticField(GKHttpWrapper.class, "client");
		DefaultHttpClient httpClient = (DefaultHttpClient) client.getHttpClient();
		httpClient.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		httpClient.setUserTokenHandler(NoopUserTokenHandler.INSTANCE);
	}
}
