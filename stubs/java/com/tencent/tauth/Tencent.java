// Stand-in for the Tencent QQ Open SDK class com.tencent.tauth.Tencent (no public registry serves the SDK).
// There is no QQ client or QQ server here: login() answers the listener at once with the fields a
// real login returns, taken from the static fields below (tests may set them), so the app's own
// login.auth request still runs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static String accessToken = "";
	public static String openId = "";
	public static String expiresIn = "0";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("access_token", accessToken);
			response.put("openid", openId);
			response.put("expires_in", expiresIn);
		} catch (JSONException e) {
			listener.onError(new UiError());
			return -1;
		}
		listener.onComplete(response);
		return 0;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
