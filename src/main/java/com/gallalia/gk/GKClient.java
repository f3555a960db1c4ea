/*
 * Holds the process-wide client singleton, which init must create once from the application
 * context before getInstance is called. Construction sets the shared image loader to cache in
 * memory and on disc and subscribes the instance to the default notification center. init then
 * initialises the battle classes. Callers use the instance to get the context and a handler, and
 * to open MainActivity on one of five tabs chosen by the flag constants. As an observer, it clears
 * stored login data on one specific token-expiry notification.
 */
package com.gallalia.gk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.exception.GacException;
import com.gallalia.gk.statistics.StatisticsUtils;
import com.gallalia.gk.storage.DataCenter;

import java.util.Observable;
import java.util.Observer;

public class GKClient implements Observer {
    private static final String TAG = GKClient.class.getSimpleName();

    private Context mApplicationContext = null;
    private Handler mHandler = null;

    private static GKClient mInstance = null;

    /**
     * Flags 0 to 4 are the only values startGKActivity accepts, and the chosen one is passed to
     * MainActivity as the "index" extra.
     */
    public static final int GK_ACTIVITY_MATCH_FLAG = 0;
    public static final int GK_ACTIVITY_STORE_FLAG = 1;
    public static final int GK_ACTIVITY_USER_CENTER_FLAG = 2;
    public static final int GK_ACTIVITY_MESSAGE_FLAG = 3;
    public static final int GK_ACTIVITY_MORE_FLAG = 4;



    //生成一个GacClient的单例，只应在程序入口调用，并传入ApplicationContext
    public static GKClient init(Context applicationContext) {
        // A second call throws, so the first instance is never replaced.
        if(mInstance!=null){
            throw new GacException("GacClient has been inited");
        }
        // The singleton is set before the battle classes are initialised, so if that step throws,
        // later calls to init still throw.
        mInstance = new GKClient(applicationContext);
        initBattleClient(applicationContext);
        return mInstance;
    }

    private static void initBattleClient(Context applicationContext){
        BattleClient.init(applicationContext);
        BattleCenter.init();
        BattleData.init();
    }

    public static GKClient getInstance() {
        if(mInstance==null){
            throw new GacException("GacClient must be inited first");
        }
        return mInstance;
    }

    private GKClient(Context applicationContext) {
        // The Handler binds to the looper of the thread that runs init, so getUIThreadHandler
        // posts to the UI thread only when init runs on the main thread.
        mHandler = new Handler();
        mApplicationContext = applicationContext;

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()//
                .cacheInMemory().cacheOnDisc().build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                applicationContext)//
                .defaultDisplayImageOptions(defaultOptions)//
                .build();
        ImageLoader.getInstance().init(config);

        NotificationCenter.defaultCenter().addObserver(this);

    }


    public Handler getUIThreadHandler() {
        return mHandler;
    }

    public Context getApplicationContext() {
        if(mApplicationContext==null){
            throw new GacException("GacClient must be inited first");
        }
        return mApplicationContext;
    }

    public void startGKActivity(int activityFlag) throws GacException {
        // A flag outside 0..4, such as 5 or -1, throws with a localized message, while 2 opens the
        // user center tab.
        if (activityFlag < GK_ACTIVITY_MATCH_FLAG || activityFlag > GK_ACTIVITY_MORE_FLAG) {
            throw new GacException(
                    mApplicationContext.getResources().getString(
                            R.string.rkgk_activity_not_exist));
        }
        Intent intent = new Intent(mApplicationContext, MainActivity.class);
        intent.putExtra("index", activityFlag);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplicationContext.startActivity(intent);

        // The statistics event is recorded only after startActivity returns without throwing.
        StatisticsUtils.loginEvent();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications whose data is not a NotificationItem are ignored.
        if(data instanceof NotificationItem){
            NotificationItem item = (NotificationItem) data;
            // Login info is cleared only when the type is token-expired and the message unboxes to
            // 9017, so other token-expired codes leave it in place.
            if(item.getType() == NotificationItem.TYPE_TOKEN_EXPIRED && (Integer) item.getMessage() == 9017){
                Log.i(TAG, "remove UserLoginData");
                DataCenter.getDataCenter().clearUserLoginInfo();
            }
        }

    }

}
