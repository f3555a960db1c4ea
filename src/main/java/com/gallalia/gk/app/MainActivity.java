/*
 * Start screen that logs in and works out which game the app is tied to. It asks the server to
 * confirm that game's signature, then opens HallActivity and finishes. The game comes from the
 * "gameInfos" string array in the launching intent, from the package DataCenter already holds, or
 * from the server's "user.get_last_game" record. If AccountModule.login returns true, afterLogin
 * runs two seconds later; otherwise AnonymousLoginCallback also holds this screen for at least two
 * seconds from mEnterTime. afterLogin picks the game source, and checkGameSigFromServer sets
 * Config.mCurrentGameSigIsRight, then starts the hall whether the check succeeds or fails.
 */
package com.gallalia.gk.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.Config;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.R;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.AccountModule;
import com.gallalia.gk.logic.PlugModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.login.AnonymousLoginResult;
import com.gallalia.gk.model.plug.PlugList;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主体逻辑：<br/>
 * 由game跳转到此，或者桌面图标启动此； <br/>
 * 每次参入游戏完毕回到app，进入大厅前截屏上传；
 *
 */

public class MainActivity extends FatherFragmentActivity {
    /**
     * Stores a login JSON with login_type 2, the token and rk_uid, toasts guide_tips when present
     * and sets the login flag. It then calls afterLogin no sooner than two seconds after onCreate;
     * a JSONException on the way goes to loginFailed instead.
     */
    private RestCallback<AnonymousLoginResult> AnonymousLoginCallback = new RestCallback<AnonymousLoginResult>() {
        @Override
        public void onSuccess(AnonymousLoginResult result) {
            try {
                JSONObject json = new JSONObject();
                json.put("login_type", 2);
                json.put("access_token", result.getAccessToken());
                json.put("rk_uid", result.getRkUid());
                DataCenter.getDataCenter().saveThirdPartLoginInfo(json);
                JSONObject resultJson = result.getInnerJSONObject();
                if (resultJson.has("guide_tips")) {
                    String tips = resultJson.getString("guide_tips");
                    ToastUtils.showToast(tips, GKClient.getInstance()
                            .getApplicationContext());
                }
                DataCenter.getDataCenter().setLoginFlag("quest");

                // Keeps the waiting screen up for at least two seconds: a login taking 500 ms
                // posts afterLogin 1500 ms later, while one taking 2500 ms runs it at once.
                long deltaTime = System.currentTimeMillis() - mEnterTime;
                if (deltaTime >= 2000L) {
                    afterLogin();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            afterLogin();
                        }
                    }, 2000L - deltaTime);
                }
            } catch (JSONException e) {
                loginFailed();
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int restCode, Throwable throwable) {
            loginFailed();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // startHallActivity launches the hall and finishes this activity; the rest of onCreate
        // still runs after it.
        if (HallActivity.exist) {
            startHallActivity();
        }

        System.out.println("////////////////MainActivity onCreate//////////////");
        // The MAC address and server URLs are set up before any login request goes out.
        Config.mMacAddress = GKTools.getLocalMacAddress(this);
        GKHttpWrapper.initUrl(this);
        Intent intent = getIntent();
        if (intent.getStringArrayExtra("gameInfos") != null) { // 如果包含游戏信息（即由游戏打开应用）
            // Static, so it stays true for later instances in the same process.
            mOpenByGame = true;
            registGameInfoToDataCenter(intent);
        } else if (!DataCenter.getDataCenter().getGamePackage().equals("")) {
            setOrientation();
        }

        mEnterTime = System.currentTimeMillis();


        // On a true return, afterLogin is posted with the full two-second wait. Otherwise, within
        // this class only AnonymousLoginCallback goes on to afterLogin or loginFailed.
        if (AccountModule.login(this, AnonymousLoginCallback)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterLogin();
                }
            }, 2000L);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rkgk_start_waiting_layout);

        ((BiBiApplication) getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_bg_music, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("////////////////MainActivity onNewIntent//////////////");

        // An intent for an existing instance re-registers the game info, then asks the server to
        // confirm the signature. If the game process is unchanged and already confirmed, it
        // returns before setting orientation or opening the hall.
        if (intent.getStringArrayExtra("gameInfos") != null)
        // 如果包含游戏信息（即由游戏打开应用）
        {
            uploadGameInfoToServer(intent);

            List<PackageInfo> apps = getApplicationContext()
                    .getPackageManager().getInstalledPackages(
                            PackageManager.GET_SIGNATURES);
            // Stays empty when the game package is not installed; the catch swallows any error and
            // keeps whatever hash was found.
            String sigMD5 = "";
            try {
                for (PackageInfo app : apps) {
                    if (app.packageName.equals(DataCenter.getDataCenter()
                            .getGamePackage())) {
                        sigMD5 = AppUtils
                                .md5(app.signatures[0].toCharsString());
                    }
                }
            } catch (Exception e) {
            }

            // 注册gameInfo到游戏并且获取当前游戏正确签名
            RequestParams params = new RequestParams();
            params.put("method", "game.add_game");

            int currentGamePid = AppUtils.getPID(DataCenter.getDataCenter()
                    .getGamePackage(), this);
            // Same game pid as the last check and a confirmed signature: return without a request
            // and without opening the hall.
            if (mLastGamePid == currentGamePid
                    && Config.mCurrentGameSigIsRight) {
                return;
            }

            params.put("game_sig", sigMD5);
            mLastGamePid = currentGamePid;
            // Unlike checkGameSigFromServer, the reply here only updates the flag; the hall is
            // started right after sending, without waiting for it.
            GKHttpWrapper.get(params, GacRestObject.class,
                    new RestCallback<GacRestObject>() {
                        @Override
                        public void onSuccess(GacRestObject result) {
                            JSONObject innerJSONObject = result
                                    .getInnerJSONObject();
                            try {
                                Config.mCurrentGameSigIsRight = innerJSONObject
                                        .getBoolean("sig_confirm");
                            } catch (JSONException e) {
                                Config.mCurrentGameSigIsRight = false;
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                            // Only rest code 9100 clears the flag; other failures leave the
                            // previous value.
                            if (restCode == 9100) {
                                Config.mCurrentGameSigIsRight = false;
                            }
                        }
                    });


            setOrientation();
            startHallActivity();
        }
    }

    /**
     * Copies the extras into DataCenter, then saves the game on the server as
     * package|activity|appID. For package a, activity b and app id c, the concat calls and + give
     * "a|" + "b|" + "c" = "a|b|c", the format downloadLastGameInfo splits on "|".
     */
    public void uploadGameInfoToServer(Intent intent) {
        if (intent.getStringArrayExtra("gameInfos") != null)
        // 如果包含游戏信息（即由游戏打开应用）
        {
            registGameInfoToDataCenter(intent);
            RequestParams params = new RequestParams();
            params.put("method", "user.get_last_game");

            params.put("game",
                    DataCenter.getDataCenter().getGamePackage()
                            .concat("|")
                            + DataCenter.getDataCenter()
                            .getGameActivity()
                            .concat("|")
                            + DataCenter.getDataCenter()
                            .getGameAppID());

            GKHttpWrapper.get(params, GacRestObject.class,
                    new RestCallback<GacRestObject>() {
                        @Override
                        public void onSuccess(GacRestObject result) {
                            XLog.d("//////上一个游戏数据存储成功///////");
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                            XLog.d("//////上一个游戏数据存储失败///////");
                        }
                    });
        }
    }

    /**
     * Chooses the game source in order: intent extras, then the stored package, then the server
     * record. Each path reaches checkGameSigFromServer, which opens the hall. The screenshot list,
     * plug list and invitation code calls are made after that choice, and their callbacks are not
     * waited for.
     */
    public void afterLogin() {
        if (getIntent().getStringArrayExtra("gameInfos") != null) {
            uploadGameInfoToServer(getIntent());

            checkGameSigFromServer();
        } else if (!DataCenter.getDataCenter().getGamePackage().equals("")) {
            checkGameSigFromServer();
        } else {
            downloadLastGameInfo();
        }

        getUploadedScreenShot();
        getPlugList();
        AccountModule.useInvitationCode(this);
    }

    private void downloadLastGameInfo() {
        // 如果没有获取到游戏包名，则获取上一次的游戏包名
        RequestParams params = new RequestParams();
        params.put("method", "user.get_last_game");
        GKHttpWrapper.get(params, GacRestObject.class,
                new RestCallback<GacRestObject>() {
                    @Override
                    public void onSuccess(GacRestObject result) {
                        JSONObject innerJSONObject = result
                                .getInnerJSONObject();
                        try {
                            String lastGame = innerJSONObject
                                    .getString("game");
                            // An empty record still goes to the signature check and hall,
                            // returning here so the call at the end is not made twice.
                            if (lastGame == null || lastGame.equals("")) {
                                checkGameSigFromServer();
                                return;
                            }
                            // Expects package|activity|appID plus an optional fourth channel
                            // field: "a|b|c|d" sets all four, while "a|b|c" leaves the stored
                            // channel as it was.
                            String[] lastGameInfos = lastGame.split("\\|");
                            DataCenter.getDataCenter().setGamePackage(
                                    lastGameInfos[0]);
                            DataCenter.getDataCenter().setGameActivity(
                                    lastGameInfos[1]);
                            DataCenter.getDataCenter().setGameAppID(
                                    lastGameInfos[2]);
                            // 可能不含渠道字段
                            if (lastGameInfos.length > 3) {
                                DataCenter.getDataCenter().setGameChannel(lastGameInfos[3]);
                            }

                            try {
                                // Orientation comes from the game's GAME_ORIENTATION meta-data,
                                // falling back to "landscape" when there is no meta-data or no
                                // such key; a package that is not installed leaves the stored
                                // orientation unchanged.
                                Bundle metaData = getPackageManager().getApplicationInfo(DataCenter.getDataCenter().getGamePackage(), PackageManager.GET_META_DATA).metaData;
                                String orientation = metaData != null ? metaData.getString("GAME_ORIENTATION") : null;

                                if (orientation == null) {
                                    orientation = "landscape";
                                }
                                DataCenter.getDataCenter().setGameOrientation(orientation);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            List<PackageInfo> installedPackages = getPackageManager()
                                    .getInstalledPackages(
                                            PackageManager.GET_SIGNATURES);
                            try {
                                List<PackageInfo> apps = installedPackages;
                                for (PackageInfo app : apps) {
                                    if (app.packageName.equals(DataCenter.getDataCenter()
                                            .getGamePackage())) {
                                        // Stores the installed game's versionCode in Config as a
                                        // string.
                                        Config.mGameVersionCode = String.valueOf(app.versionCode);
                                    }
                                }
                            } catch (Exception e) {
                            }


                            setOrientation();
                        } catch (JSONException e) {
                            XLog.d("////////还没有储存过last game信息///////");
                        }
                        checkGameSigFromServer();
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        checkGameSigFromServer();
                    }
                });
    }

    /**
     * Hashes the first signature of the installed game package with AppUtils.md5 and sends it as
     * game_sig in a game.add_game request; an uninstalled game sends an empty string. sig_confirm
     * in the reply sets Config.mCurrentGameSigIsRight; a missing key or rest code 9100 sets it
     * false. The hall is opened on both success and failure.
     */
    private void checkGameSigFromServer() {
        List<PackageInfo> apps = getApplicationContext().getPackageManager()
                .getInstalledPackages(PackageManager.GET_SIGNATURES);
        String sigMD5 = "";
        try {
            for (PackageInfo app : apps) {
                if (app.packageName.equals(DataCenter.getDataCenter()
                        .getGamePackage())) {
                    sigMD5 = AppUtils
                            .md5(app.signatures[0].toCharsString());
                }
            }
        } catch (Exception e) {
        }

        // 注册gameInfo到游戏并且获取当前游戏正确签名
        RequestParams params = new RequestParams();
        params.put("method", "game.add_game");

        int currentGamePid = AppUtils.getPID(DataCenter.getDataCenter()
                .getGamePackage(), this);

        params.put("game_sig", sigMD5);
        // Recorded so that a later onNewIntent for the same running game can skip the request.
        mLastGamePid = currentGamePid;
        GKHttpWrapper.get(params, GacRestObject.class,
                new RestCallback<GacRestObject>() {
                    @Override
                    public void onSuccess(GacRestObject result) {
                        JSONObject innerJSONObject = result
                                .getInnerJSONObject();
                        try {
                            Config.mCurrentGameSigIsRight = innerJSONObject
                                    .getBoolean("sig_confirm");
                        } catch (JSONException e) {
                            Config.mCurrentGameSigIsRight = false;
                            e.printStackTrace();
                        }

                        startHallActivity();
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        if (restCode == 9100) {
                            Config.mCurrentGameSigIsRight = false;
                        }

                        startHallActivity();
                    }
                });
    }

    private void startHallActivity() {
        Intent intent = new Intent(MainActivity.this,
                HallActivity.class);
        // Passes on the caller's index extra, defaulting to GKClient.GK_ACTIVITY_MATCH_FLAG;
        // finish then takes this screen off the back stack.
        intent.putExtra("index", getIntent().getIntExtra("index", GKClient.GK_ACTIVITY_MATCH_FLAG));

        startActivity(intent); // 进入大厅
        finish();
    }

    private void getUploadedScreenShot() {
        // On success the list replaces BiBiApplication.uploadedScreenShot and
        // screenShotAndUpload(true) runs; without wifi, or on failure, neither happens.
        if (GKTools.isWifiActive(this)) {// 只有在wifi联网的情况下才获取已经上传的文件列表
            RequestParams params = new RequestParams();
            params.put("method", "front.get_upload_file_list");
            GKHttpWrapper.get(params, GacRestObject.class,
                    new RestCallback<GacRestObject>() {
                        @Override
                        public void onSuccess(GacRestObject result) {
                            try {
                                ((BiBiApplication) getApplication()).uploadedScreenShot = new ArrayList<String>(
                                        GacObject.Factory.createList(result
                                                .getInnerJSONObject()
                                                .getJSONArray("uploaded_file_list"),
                                                String.class));
                                screenShotAndUpload(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                        }
                    });
        }
    }

    private void getPlugList() {
        PlugModule.getPlugList(new RestCallback<PlugList>() {

            @Override
            public void onSuccess(PlugList result) {
                // Stored in a static field of BiBiApplication; a failure leaves any earlier list
                // in place.
                BiBiApplication.plugList = result;
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
            }
        });
    }

    private void loginFailed() {
        // The toast appears after two seconds and System.exit follows at four, so the message
        // shows for about two seconds before the process ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("加载数据失败，请重试...",
                        mCurrentActivity);
            }
        }, 2000);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                System.exit(0);
            }
        }, 4000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Static and shared across instances; this class only ever sets it true.
     */
    public static boolean mOpenByGame = false;
    /**
     * Game process id at the last signature check; 0 until the first check.
     */
    private int mLastGamePid = 0;

    /**
     * Set in onCreate after game setup and read by the login callback to enforce the two-second
     * wait.
     */
    private long mEnterTime;
    private Handler handler = new Handler();
}
