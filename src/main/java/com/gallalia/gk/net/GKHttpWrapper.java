/*
 * Sends the app's API calls through one shared loopj AsyncHttpClient and turns each JSON reply
 * into a typed GacRestObject that is handed to a RestCallback. The base address starts as
 * SERVER_URL and may be replaced by a value saved in the "CustomUrl" preferences. initUrl or
 * setCustomUrl turns it into API_URL, which the request methods read when they send. The get and
 * post methods that take RequestParams add the common identity parameters and refresh the
 * User-Agent first. Every JSON handler is held in a static set until it finishes. A ret of 0 goes
 * to onSuccess and other codes go to onFailure, and ret 9018 to 9049 also posts a token-expired
 * notification.
 */
package com.gallalia.gk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gallalia.gk.Config;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.exception.GacException;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacRestObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.UpgradeUtil;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.GKDialog;
import com.gallalia.gk.widget.ToastUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 封装
 */

public class GKHttpWrapper {
    private static final String TAG = GKHttpWrapper.class.getSimpleName();
    /**
     * Public and mutable default base address, which initUrl overwrites with any saved custom URL.
     * It must end in "/" because "api/" is appended to it directly.
     */
    public static String SERVER_URL = "http://api.example/";
    /**
     * Stays null until initUrl or setCustomUrl runs. initUrl also uses null as its signal to load
     * the base address, so the load happens only once per process.
     */
    private static String API_URL = null;
    /**
     * One client serves every request, so the headers and User-Agent set on it apply to all later
     * calls.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Holds the last string built by getUserAgent and stays empty until that method first runs.
     */
    public static String mUserAgent = "";
    /**
     * loopj 1.4.4 holds a response handler only weakly while its replies wait for the main
     * looper, so a garbage collection in between loses them; each handler is kept here until it
     * has finished.
     */
    private static final Set<Object> pending = Collections.synchronizedSet(new HashSet<Object>());

    /**
     * Base class for all four JSON handlers below. The subclasses override the success and failure
     * hooks but not onFinish, so removal from pending still takes place.
     */
    private static class KeptJsonHandler extends JsonHttpResponseHandler {
        KeptJsonHandler() {
            pending.add(this);
        }

        @Override
        public void onFinish() {
            pending.remove(this);
        }
    }

    static {
        // Runs once when the class first loads and needs GKClient to already have an application
        // context. Any failure is only printed, which leaves the gzip header unset; the User-Agent
        // is set again later by addRequestParams.
        try {
            Context context = GKClient.getInstance().getApplicationContext();
            String userAgent = getUserAgent(context);
            client.setUserAgent(userAgent);
            client.addHeader("Accept-Encoding", "gzip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getSERVER_URL() {
        return SERVER_URL;
    }

    public static String getApiURL() {
        return API_URL;
    }

    public static void initUrl(Context context) {
        if (API_URL == null) {
            SharedPreferences sp = context.getSharedPreferences("CustomUrl", context.MODE_PRIVATE);
            SERVER_URL = sp.getString("url", SERVER_URL);
            API_URL = SERVER_URL + "api/";
        }
    }

    /**
     * The url must already hold its own leading query text, because "&rk_uid=…&appid=…" is
     * appended to it directly and the whole string is then added to API_URL. Unlike the
     * RequestParams form, this method does not call initUrl, send an access token or refresh the
     * User-Agent. A missing rk_uid is sent as an empty value. A null url sends nothing, and the
     * callback never fires.
     */
    public static <T extends GacRestObject> void get(String url, final Class<T> restObjectClass,
                                                     final RestCallback<T> callback) {
        if (url == null) {
            return;
        }
        //for easily normalize the API request.
        String params = url + "&rk_uid=" + (DataCenter.getDataCenter().getRKUid() == null ? "" : DataCenter.getDataCenter().getRKUid()) + "&appid=" + DataCenter.getDataCenter().getGameAppID();

        JsonHttpResponseHandler jsonHttpResponseHandler = new KeptJsonHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                XLog.i(TAG, jsonObject.toString());
                DataCenter.getDataCenter().prePars(jsonObject);
                // The factory builds the requested type from the whole reply, and ret and msg are
                // then read from that object.
                T result = (T) GacObject.Factory.create(jsonObject, restObjectClass);
                if (result.getRet() == 0) {
                    callback.onSuccess(result);
                } else {
                    if (result.getMsg() == null) {
                        callback.onFailure(result.getRet(), new GacException("服务器未知错误信息"));
                    } else {
                        callback.onFailure(result.getRet(), new GacException(result.getMsg()));
                    }

                    // For example, ret 9018 and ret 9049 fall in the range, so each posts
                    // TYPE_TOKEN_EXPIRED carrying the code and then shows a toast with msg if msg
                    // is present. Ret 9017 and ret 9050 only reach onFailure. The failure callback
                    // always runs before the notification.
                    if (result.getRet() > 9017 && result.getRet() < 9050) {
                        NotificationCenter.defaultCenter().postNotification(
                                new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, Integer.valueOf(result.getRet())));
                        if (result.getMsg() != null) {
                            ToastUtils.showToast(result.getMsg(), GKClient.getInstance().getApplicationContext());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Transport or parse failures are reported with code -1 and the throwable
                // unchanged.
                callback.onFailure(-1, throwable);
            }
        };
        client.get(API_URL + params, jsonHttpResponseHandler);
    }


    /**
     * get请求
     *
     * @param params
     * @param restObjectClass
     * @param callback
     * @param <T>
     */
    public static <T extends GacRestObject> void get(RequestParams params, final Class<T> restObjectClass,
                                                     final RestCallback<T> callback) {
        // loopj 1.4.4 hands a JsonHttpResponseHandler's answer on only through the Looper of the
        // thread that made it, so requests from worker threads (polling loops) go out from the main one.
        if (Looper.myLooper() == null) {
            // Re-posts the same arguments to the main thread. There myLooper is set, so the retry
            // falls through to the request path.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    get(params, restObjectClass, callback);
                }
            });
            return;
        }

        XLog.i("http-request", "request params:" + params);
        // Writes the common parameters into the caller's own params object, and dealError later
        // receives that same object.
        addRequestParams(params);
        // Makes sure API_URL is set before it is read, and does nothing if it already is.
        initUrl(GKClient.getInstance().getApplicationContext());
        client.get(API_URL, params, new KeptJsonHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                XLog.e(TAG, jsonObject.toString());
                DataCenter.getDataCenter().prePars(jsonObject);
                T result = (T) GacObject.Factory.create(jsonObject, restObjectClass);
                if (result.getRet() == 0) {
                    callback.onSuccess(result);
                } else {
                    if (result.getMsg() == null) {
                        callback.onFailure(result.getRet(), new GacException("服务器未知错误信息"));
                    } else if (jsonObject.has("switch_competition_system_id")) {
                        try {
                            //加入普通赛失败
                            callback.onFailure(result.getRet(), new GacException(
                                    jsonObject.getString("switch_competition_system_id")));//判断是否可参加普通赛用
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.onFailure(result.getRet(), new GacException(result.getMsg()));
                    }
                    if (result.getRet() > 9017 && result.getRet() < 9050) {
                        NotificationCenter.defaultCenter().postNotification(
                                new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, Integer.valueOf(result.getRet())));
                        if (result.getMsg() != null) {
                            ToastUtils.showToast(result.getMsg(), GKClient.getInstance().getApplicationContext());

                        }
                    }
                }
            }


            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure goes to GKHttpWrapperErrorHandler.dealError with the
                // original params, type and callback, and no callback is made here.
                GKHttpWrapperErrorHandler.dealError(params, restObjectClass, callback);
            }


            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                // A top-level JSON array is only passed to the base class and logged, and this
                // handler makes no callback for it.
                super.onSuccess(statusCode, response);
                XLog.i(TAG, "回来的数据是jsonArray，出错了！！！！！！");

            }
        });
    }

    public static <T extends GacRestObject> void getWithoutUID(RequestParams params, final Class<T> restObjectClass,
                                                               final RestCallback<T> callback) {
        // Each call waits 3000 ms on the main looper before sending, whatever thread it comes
        // from. The params go out as given, with no common parameters, no initUrl call and no
        // User-Agent refresh, so API_URL must already be set.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
        XLog.i("http-request", "request params:" + params);

        client.get(API_URL, params, new KeptJsonHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                XLog.i(TAG, jsonObject.toString());

                DataCenter.getDataCenter().prePars(jsonObject);
                T result = (T) GacObject.Factory.create(jsonObject, restObjectClass);
                //Do not need login for some API request.
                if (result.getRet() == 0 || result.getRet() == 12023) {
                    callback.onSuccess(result);
                } else {
                    // A null msg is passed straight into GacException here rather than replaced
                    // with the default text used elsewhere.
                    callback.onFailure(result.getRet(), new GacException(result.getMsg()));
                    if (result.getRet() > 9017 && result.getRet() < 9050) {
                        NotificationCenter.defaultCenter().postNotification(
                                new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, Integer.valueOf(result.getRet())));
                        if (result.getMsg() != null) {
                            ToastUtils.showToast(result.getMsg(), GKClient.getInstance().getApplicationContext());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(-1, throwable);
            }
        });
        }
        }, 3000);
    }


    /**
     * Sends a POST with the common parameters on the calling thread, without the main-looper hop
     * or the initUrl call that the RequestParams get uses. Its three onFailure overrides cover
     * object, array and text error bodies. Each reports -1, logs the throwable's message and wraps
     * the throwable in a GacException.
     */
    public static <T extends GacRestObject> void post(RequestParams params,
                                                      final Class<T> restObjectClass,
                                                      final RestCallback<T> callback) {
        XLog.e("http-request", "request params:" + params);
        addRequestParams(params);

        client.post(API_URL, params, new KeptJsonHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                XLog.e(TAG, throwable.getMessage());
                callback.onFailure(-1, new GacException(throwable));
            }

            @Override
            public void onFailure(Throwable throwable, JSONArray jsonObject) {
                XLog.e(TAG, throwable.getMessage());
                callback.onFailure(-1, new GacException(throwable));
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                XLog.e(TAG, throwable.getMessage());
                callback.onFailure(-1, new GacException(throwable));
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // The reply is passed to DataCenter.prePars before the typed object is built, the
                // same order the get methods use.
                DataCenter.getDataCenter().prePars(jsonObject);
                XLog.i(TAG, jsonObject.toString());
                T result = (T) GacObject.Factory.create(jsonObject, restObjectClass);
                if (result.getRet() == 0) {
                    callback.onSuccess(result);
                } else {
                    if (result.getMsg() == null) {
                        callback.onFailure(result.getRet(), new GacException("服务器未知错误信息"));
                    } else {
                        callback.onFailure(result.getRet(), new GacException(result.getMsg()));
                    }

                    if (result.getRet() > 9017 && result.getRet() < 9050) {
                        NotificationCenter.defaultCenter().postNotification(
                                new NotificationItem(NotificationItem.TYPE_TOKEN_EXPIRED, Integer.valueOf(result.getRet())));
                        if (result.getMsg() != null) {
                            ToastUtils.showToast(result.getMsg(), GKClient.getInstance().getApplicationContext());
                        }
                    }
                }
            }


        });
    }


    /**
     * Uses the url as given, with no API_URL prefix and none of the common parameters, and passes
     * the caller's handler straight to the shared client.
     */
    public static void getBinaryData(String url, BinaryHttpResponseHandler responseHandler) {

        client.get(url, responseHandler);
    }

    /**
     * Resets the User-Agent on the shared client on each call so that it reflects the current
     * Config and channel values. With null params only the User-Agent changes. A missing rk_uid or
     * token is sent as an empty string, and APIVersion is always "4".
     */
    private static void addRequestParams(RequestParams params) {
        String userAgent = getUserAgent(GKClient.getInstance().getApplicationContext());
        client.setUserAgent(userAgent);
        if (params != null) {
            String rkUid = DataCenter.getDataCenter().getRKUid() == null ? "" : DataCenter.getDataCenter().getRKUid();
            String token = DataCenter.getDataCenter().getAccessToken() == null ? "" : DataCenter.getDataCenter().getAccessToken();
            String appid = AppUtils.getAppid(GKClient.getInstance().getApplicationContext());

            params.put("rk_uid", rkUid);
            params.put("access_token", token);
            params.put("appid", appid);
            params.put("APIVersion", String.valueOf(4));
            params.put("mac_addr", AppUtils.getMyUUID(GKClient.getInstance().getApplicationContext()));
            params.put("version_code", String.valueOf(UpgradeUtil.getVerCode(GKClient.getInstance().getApplicationContext())));
        }
    }

    /**
     * Fills the eleven %s slots in order: the fixed "1.0.0", OS release, model, display, package,
     * versionCode, channel, UUID, game version, network type and Config.mMacAddress. versionCode
     * stays "" if the package lookup fails. A null or empty channel becomes "test". A null game
     * version also becomes "test" and is written back into Config.mGameVersionCode, so it stays
     * "test" for later calls.
     */
    public static String getUserAgent(Context applicationContext) {
        String GAC_HEADER_FORMAT = "Gac/%s (Android/%s; %s/%s) Package/%s Version/%s Channel/%s Mac/%s GameVersion/%s Network/%s RMac/%s";
        String androidVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String display = Build.DISPLAY;
        String packageName = applicationContext.getPackageName();
        PackageManager pm = applicationContext.getPackageManager();
        PackageInfo packageInfo = null;
        String versionCode = "";
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            XLog.e(TAG, e.getMessage());
        }


        String channel = DataCenter.getDataCenter().getGameChannel();
        if (Config.mGameVersionCode == null) {
            Config.mGameVersionCode = "test";
        }
        if (channel == null || channel.equals("")) {
            channel = "test";
        }
        String mac = AppUtils.getMyUUID(applicationContext); //获取UUID
        StringBuffer userAgent = new StringBuffer(String.format(GAC_HEADER_FORMAT, "1.0.0", androidVersion,
                                                        model, display, packageName, versionCode, channel, mac,
                                                        Config.mGameVersionCode, Config.mNetworkType, Config.mMacAddress));
        mUserAgent = userAgent.toString();
        XLog.i(TAG, userAgent.toString());
        return userAgent.toString();
    }

    /**
     * Applies a new base URL. It sets API_URL at once, saves the url under "url" in "CustomUrl" so
     * that initUrl reads it in the next process, clears DataCenter and ends the process.
     * SERVER_URL is left as it was.
     */
    public static void setCustomUrl(Context context, String url) {
        GKDialog.closeDialog();
        API_URL = url + "api/";

        SharedPreferences sp = context.getSharedPreferences("CustomUrl", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("url", url);
        // commit writes synchronously, so the value is stored before System.exit stops the
        // process.
        edit.commit();
        DataCenter.getDataCenter().clearDataCenter();
        System.exit(0);
    }
}
