/*
 * Login requests for three platforms that all call the "login.auth" action and differ in the
 * "platform" value and credential keys. GKHttpWrapper.get is handed the params, the class to type
 * the reply as, and the callback. The guest login sends the device address under "mac_addr", but
 * the qq and weibo logins use "mac". Each call is independent and keeps no state.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.callback.QqLoginCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.callback.WeiboLoginCallback;
import com.gallalia.gk.model.login.AnonymousLoginResult;
import com.gallalia.gk.model.login.QqLoginResult;
import com.gallalia.gk.model.login.WeiboLoginResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

public class CoreLogic {

    /**
     * Guest login needs only the device address; platform is fixed to "guest".
     */
    public static void anonymousLogin(String mac, RestCallback<AnonymousLoginResult> callback) {

        RequestParams params = new RequestParams();
        params.put("platform", "guest");
        params.put("mac_addr", mac);
        params.put("method", "login.auth");
        GKHttpWrapper.get(params, AnonymousLoginResult.class, callback);
    }

    /**
     * The access token, consumer key and openid are always put. qq and qq_friend are optional and
     * left out of the request entirely when null. For example, passing qq_friend as null sends
     * only the other keys.
     */
    public static void qqLogin(String mac,
                               String qq_access_token,
                               String oauth_consumer_key,
                               String openid,
                               String qq,
                               String qq_friend,
                               QqLoginCallback callback) {


        RequestParams params = new RequestParams();
        params.put("platform", "qq");
        params.put("mac", mac);
        params.put("qq_access_token", qq_access_token);
        params.put("oauth_consumer_key", oauth_consumer_key);
        params.put("openid", openid);
        if (qq != null) {
            params.put("qq", qq);
        }
        if (qq_friend != null) {
            params.put("qq_friend", qq_friend);
        }
        params.put("method", "login.auth");
        GKHttpWrapper.get(params, QqLoginResult.class, callback);

    }

    /**
     * weibo_access_token and uid are always sent. appid is added only when non-null, so a null
     * appid leaves the key absent.
     */
    public static void weiboLogin(String mac, String weibo_access_token, String uid, String appid, WeiboLoginCallback callback) {

        RequestParams params = new RequestParams();
        params.put("platform", "weibo");
        params.put("mac", mac);
        params.put("weibo_access_token", weibo_access_token);
        params.put("uid", uid);
        if (appid != null) {
            params.put("appid", appid);
        }
        params.put("method", "login.auth");
        GKHttpWrapper.get(params, WeiboLoginResult.class, callback);

    }
}
