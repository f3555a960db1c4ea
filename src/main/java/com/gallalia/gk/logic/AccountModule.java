/*
 * Handles account setup against the server. login checks DataCenter for a stored access token and
 * starts an anonymous login through CoreLogic only when none is found. useInvitationCode submits
 * the code from GKTools on each call until one submission succeeds and DataCenter records the used
 * flag. checkUpgrade asks the server about client updates. All members are static and keep no
 * state of their own; login and invitation state live in DataCenter.
 */
package com.gallalia.gk.logic;

import android.content.Context;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.login.AnonymousLoginResult;
import com.gallalia.gk.model.login.Upgrade;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;

public class AccountModule {
    private static final String TAG = AccountModule.class.getName();

    /**
     * Login anonymously when no access token is stored
     * @param callback
     * @return true means logined, false need wait for callback which means user is logining
     */
    public static boolean login(Context context, RestCallback<AnonymousLoginResult> callback) {
        // When a token is stored, the callback is dropped without ever being invoked, so callers
        // must not expect it after a true return.
        boolean isLogin = true;
        if(!checkLogin()) {
            anonymousLogin(callback);
            isLogin = false;
        }
        return isLogin;
    }

    public static void useInvitationCode(Context context) {
        boolean isUsed = DataCenter.getDataCenter().getUseInvitationCodeFlag();
        if(!isUsed) {
            String invitationCode = GKTools.getInvitationCode(context);
            // An empty code skips the request. The flag is set only in onSuccess, so after a
            // failure or a skip the next call tries again.
            if(!invitationCode.equals("")) {
                RestCallback<GacRestObject> callback = new RestCallback<GacRestObject>() {
                    @Override
                    public void onSuccess(GacRestObject result) {
                        DataCenter.getDataCenter().setUseInvitationCodeFlag(true);
                    }

                    @Override
                    public void onFailure(int restcode, Throwable error) {

                    }
                };
            AwardModule.useInvitationCode(invitationCode, callback);
            }
        }
    }

    private static boolean checkLogin() {
        String UserAccessToken = DataCenter.getDataCenter().getAccessToken();
        // A null token also counts as logged in, because "".equals(null) is false; only the empty
        // string means no login.
        return !"".equals(UserAccessToken);
    }

    /**
     * 匿名用户登录
     * @param callback
     */
    public static void anonymousLogin(RestCallback<AnonymousLoginResult> callback) {
        // The application context comes from the GKClient singleton, so this method needs no
        // Context from the caller.
        String mac = AppUtils.getMyUUID(GKClient.getInstance().getApplicationContext());
        CoreLogic.anonymousLogin(mac, callback);
    }

    public static void checkUpgrade(int versionCode) {

    }

    public static void checkUpgrade(int versioncode, DefaultHttpRequestCallback<Upgrade> callback) {
        RequestParams p = new RequestParams();
        p.put("method", "clientupdate.is_updated");
        // The version code goes out as a decimal string, e.g. 105 becomes "105".
        p.put("version_code", String.valueOf(versioncode));

        GKHttpWrapper.get(p, Upgrade.class, callback);
    }
}
