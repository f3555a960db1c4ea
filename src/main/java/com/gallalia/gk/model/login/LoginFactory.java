/*
 * Builds a WebView for a third-party login. It loads the start URL that ThirdPartLoginRequest
 * gives for the chosen flag, then watches each page start for the redirect that carries the
 * tokens. On the SINA flag, the redirect URL is parsed into login.auth RequestParams and passed to
 * the callback with code 0. Any load error sends code 1 with null params. The client reads mFlag,
 * mLoginResultCallback and mContext, so getLoginWebView must run before any page events can
 * arrive. requestQQOpenID is a separate blocking HTTPS read that logs each response line.
 */
package com.gallalia.gk.model.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.gallalia.gk.tools.AppUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LoginFactory {
	/**
	 * Each flag indexes ThirdPartLoginRequest.REDIRECT_URL and selects the start URL through
	 * getUrl. Only the QQ and SINA flags have branches in onPageStarted.
	 */
	public static final int LOGIN_FLAG_QQ = 0;
	public static final int LOGIN_FLAG_SINA = 1;
	public static final int LOGIN_FLAG_ANONYMOUS = 2;
	
	/**
	 * Stays -1 until getLoginWebView runs. With -1, no switch case matches, so onPageStarted falls
	 * through to the default handling.
	 */
	private int mFlag = -1;

	private ThirdPartLoginResultCallback mLoginResultCallback;
	private Context mContext;
	/**
	 * Creates a new WebView on every call, attaches the client, starts loading the flag's login
	 * URL, and then turns on JavaScript, zoom and no-cache loading.
	 */
	public WebView getLoginWebView(Context context, int flag, ThirdPartLoginResultCallback callback)
	{
		// These fields are stored before the client is attached and the URL is loaded, because the
		// client's callbacks read them.
		this.mFlag = flag;
		this.mLoginResultCallback = callback;
		this.mContext = context;
		WebView wv = new WebView(context);
		wv.setWebViewClient(new WeiboWebViewClient());
		
		wv.loadUrl(ThirdPartLoginRequest.getUrl(this.mFlag));
		WebSettings webSettings = wv.getSettings();  
		webSettings.setJavaScriptEnabled(true);   
		webSettings.setBuiltInZoomControls(true);   
		webSettings.setSupportZoom(true);   
		// LOAD_NO_CACHE makes every page load from the network instead of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		return wv;
	}
	
	/**
	 * Appends the token as-is to the graph.qq.com "me" URL, then reads the response line by line
	 * on the calling thread. Each line is logged under tag "lst" and nothing is returned. I/O
	 * failures propagate to the caller as exceptions.
	 */
	public void requestQQOpenID(String access_token) throws Exception
	{
		URL urL = new URL("https://graph.qq.com/oauth2.0/me?access_token=".concat(access_token));
		HttpsURLConnection con = (HttpsURLConnection) urL.openConnection();    
		InputStream ss = con.getInputStream();
		DataInputStream in = new DataInputStream(ss);
		// The loop ends only when readLine returns null at the end of the stream; the stream is
		// closed at that point.
		while(true)
		{
			String re = in.readLine();
			if(re != null)
			{
				Log.d("lst", re);
			}
			else
			{
				in.close();
				return;
			}
		}
	}

	/**
	 * One client class serves both flags and branches on the outer mFlag.
	 */
	private class WeiboWebViewClient extends WebViewClient {

		/**
		 * Any load error reports result code 1 with null params to the callback, then runs the
		 * default WebViewClient handling.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mLoginResultCallback.LoginResultCallBack(1, null);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Runs as each URL starts loading. A matched branch returns early and skips
		 * super.onPageStarted; all other URLs fall through to it.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			switch(mFlag)
			{
			case LOGIN_FLAG_QQ:
				// The three markers may appear anywhere in the URL, in query or fragment, and in
				// any order.
				if(url.contains("openid") && url.contains("access_token") && url.contains("expires_in"))
				{
					String access_token = getValueFormUrl(url, "access_token=");
					String expires_in = getValueFormUrl(url, "expires_in=");
					getValueFormUrl(url, "refresh_token=");
					String openid = getValueFormUrl(url, "openid=");
					String appid = getValueFormUrl(url, "appid=");
					// Hides the view and halts loading so the redirect target is not shown once
					// the tokens have been read.
					view.setVisibility(View.GONE);
					view.stopLoading();

					String param = "?method=login.auth";
					param = param.concat("&platform=qq");
					param = param.concat("&mac_addr=".concat(AppUtils.getMyUUID(mContext)));
					param = param.concat("&qq_access_token=".concat(access_token));
					param = param.concat("&openid=".concat(openid));
					param = param.concat("&appid=".concat(appid));
					param = param.concat("&expires_in=".concat(expires_in));
					
					return;
				}
				else if(url.startsWith(ThirdPartLoginRequest.REDIRECT_URL[mFlag]))
				{
					return;
				}
				break;
			case LOGIN_FLAG_SINA:
				if(url.startsWith(ThirdPartLoginRequest.REDIRECT_URL[mFlag]))
				{
					// Bundle.getString returns null for a missing key. A null here makes the
					// String.concat calls below throw NullPointerException before the callback is
					// reached.
					Bundle values = ThirdPartLoginRequest.parseUrl(url);
					// Flushes the WebView's cookies to persistent storage through
					// CookieSyncManager.
					CookieSyncManager.createInstance(mContext).sync();
					String access_token = values.getString("access_token");
					String expires_in = values.getString("expires_in");
					String remind_in = values.getString("remind_in");
					String uid = values.getString("uid");
					view.setVisibility(View.GONE);
					view.stopLoading();
					
					String param = "?method=login.auth";
					param = param.concat("&platform=weibo");
					param = param.concat("&mac_addr=".concat(AppUtils.getMyUUID(mContext)));
					param = param.concat("&weibo_access_token=".concat(access_token));
					param = param.concat("&uid=".concat(uid));
					param = param.concat("&remind_in=".concat(remind_in));
					param = param.concat("&expires_in=".concat(expires_in));

					// The callback receives these RequestParams, which hold the same seven fields
					// as the string above. Code 0 marks success, in contrast with the 1 sent from
					// onReceivedError.
					RequestParams params = new RequestParams();
					params.put("method", "login.auth");
					params.put("platform", "weibo");
					params.put("mac_addr", AppUtils.getMyUUID(mContext));
					params.put("weibo_access_token", access_token);
					params.put("uid", uid);
					params.put("remind_in", remind_in);
					params.put("expires_in", expires_in);
					mLoginResultCallback.LoginResultCallBack(0, params);
					return;
				}
				break;
			}
			// Reached for a flag with no case and for any URL that no branch matched.
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}


	}

	/**
	 * Returns the text after the first match of key, up to the next '&' or the end, or null if key
	 * is absent. Example: key "openid=" in "a?openid=42&x=1" gives "42". Only a key at the start
	 * or after '?', '&' or '#' counts, so "access_token=" skips "qq_access_token=".
	 */
	private static String getValueFormUrl(String url, String key)
	{
		int startIndex = url.indexOf(key);
		// A match at index 0 is kept because the condition needs startIndex > 0. For key
		// "access_token=" in "a?qq_access_token=X&access_token=Y", the match at 5 follows '_' and
		// is skipped. The next match, at 20, follows '&' and is kept. When no match is left,
		// indexOf returns -1 and the loop stops.
		while (startIndex > 0 && "?&#".indexOf(url.charAt(startIndex - 1)) == -1)
		{
			startIndex = url.indexOf(key, startIndex + 1);
		}
		String value = null;
		if(startIndex == -1)
		{
			return null;
		}
		else
		{
			startIndex += key.length();
			// Only '&' ends a value, so a trailing fragment stays attached: "x=1#y" gives "1#y",
			// and "openid=&" gives the empty string.
			int endIndex = url.indexOf("&", startIndex);
			if(endIndex == -1)
			{
				value = url.substring(startIndex);
			}
			else
			{
				value = url.substring(startIndex, endIndex);
			}
			return value;
		}
	}
}
