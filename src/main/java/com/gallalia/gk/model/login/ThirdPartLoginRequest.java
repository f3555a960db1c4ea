package com.gallalia.gk.model.login;

import android.net.Uri;
import android.os.Bundle;

/**
 * OAuth pages for the WebView logins of LoginFactory, indexed by its LOGIN_FLAG_ values. Both use
 * the implicit flow: the tokens come back on the redirect URL. The app ids are placeholders, as in
 * LoginWidget.
 */
public class ThirdPartLoginRequest {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	/**
	 * Where each provider sends the browser after login: QQ's mobile callback, Weibo's default
	 * page for apps. The anonymous login has no page.
	 */
	public static final String[] REDIRECT_URL = {
			"auth://tauth.qq.com/",
			"https://api.weibo.com/oauth2/default.html",
			"" };

	/**
	 * The authorize page to open for the given flag, or null for the anonymous login.
	 */
	public static String getUrl(int flag) {
		switch (flag) {
		case LoginFactory.LOGIN_FLAG_QQ:
			return "https://graph.qq.com/oauth2.0/authorize?response_type=token&display=mobile&scope=get_user_info"
					+ "&client_id=" + QQ_APP_ID
					+ "&redirect_uri=" + Uri.encode(REDIRECT_URL[flag]);
		case LoginFactory.LOGIN_FLAG_SINA:
			return "https://api.weibo.com/oauth2/authorize?response_type=token&display=mobile"
					+ "&client_id=" + WEIBO_APP_KEY
					+ "&redirect_uri=" + Uri.encode(REDIRECT_URL[flag]);
		}
		return null;
	}

	/**
	 * The key=value pairs of the URL's query and fragment, decoded. Example:
	 * ".../default.html#access_token=2.00a&expires_in=157679999&uid=123" gives access_token,
	 * expires_in and uid.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		decode(uri.getEncodedQuery(), values);
		decode(uri.getEncodedFragment(), values);
		return values;
	}

	private static void decode(String pairs, Bundle values) {
		if (pairs == null) {
			return;
		}
		for (String pair : pairs.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
	}
}
