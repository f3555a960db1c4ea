/*
 * Holds global settings: static strings that other code fills in (such as mNetworkType from
 * BiBiApplication) and a lazily created singleton whose screen orientation starts as landscape. It
 * also reads the background-sound switch.
 */
package com.gallalia.gk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class Config {
    public static boolean mCurrentGameSigIsRight = false;

    private Config() {
    }

    private static Config instance;
    public static String mMacAddress;
    public static String mNetworkType;
    public static String mGameVersionCode;

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    public int getmOrientation() {
        return mOrientation;
    }

    public void setmOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    /**
     * Reads the "setting" preferences file; if the switch has never been saved, sound counts as
     * on.
     */
    public static boolean isSoundOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        //on
        return sp.getBoolean("bg_sound_on_off", true);
    }

}
