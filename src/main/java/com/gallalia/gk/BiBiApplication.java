/*
 * Sets up process-wide state at app start. The application context goes into a static field, then
 * GKClient, the background music, the sound player and the crash handler are created or
 * initialised. It also keeps Config.mNetworkType current by reading the active network once at
 * startup and again on every connectivity broadcast. The value has the form type[subtype], for
 * example "MOBILE[LTE]".
 */
package com.gallalia.gk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import com.gallalia.gk.exception.CrashHandler;
import com.gallalia.gk.model.plug.PlugList;
import com.gallalia.gk.tools.BackgroundMusic;
import com.gallalia.gk.tools.SoundPlayer;

import java.util.ArrayList;

public class BiBiApplication extends Application {

    /**
     * Filled in onCreate; getBiBiApplicationContext and getNetworkType read it, so both depend on
     * onCreate having run.
     */
    public static Context context = null;
    public static PlugList plugList;
    public SoundPlayer soundPlayer;
    public static boolean isAppRunning = false;
    public BackgroundMusic backgroundMusic;

    public static boolean isStartFromGame = false;
    public static boolean developMode = true; //是否是开发模式
    public static Drawable mIcon = null;
    //上传自动截屏图
    public ArrayList<String> uploadedScreenShot;

    @Override
    public void onCreate() {
        // Assigned first because GKClient.init, the crash handler and getNetworkType all use it.
        context = getApplicationContext();
        GKClient.init(context);
        backgroundMusic = new BackgroundMusic(this);
        soundPlayer = new SoundPlayer(this);
        CrashHandler.getInstance().init(context);
        getNetworkType();
    }


    private void getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the previous value stays, which is null before any network has
        // been seen.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            Config.mNetworkType = connectivityManager.getActiveNetworkInfo().getTypeName() + "[" + connectivityManager.getActiveNetworkInfo().getSubtypeName() + "]";
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on this Application and never unregistered, so it lasts as long as the
        // process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    Config.mNetworkType = connectivityManager.getActiveNetworkInfo().getTypeName() + "[" + connectivityManager.getActiveNetworkInfo().getSubtypeName() + "]";
                }
            }
        }, filter);
    }

    public static Application getBiBiApplicationContext() {
        // The application context is the Application instance itself, so the cast holds; it
        // returns null before onCreate.
        return (Application) context;
    }

}
