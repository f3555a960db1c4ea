/*
 * Keeps a process-wide list of NewMedalInfo entries in one eagerly created singleton, wrapped by
 * Collections.synchronizedList so single calls from different threads do not corrupt it. Callers
 * look up an id with isExist, test for any entry with hasNewMedal, and empty the list with clear.
 */
package com.gallalia.gk.app.medal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.model.medal.NewMedalInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新的勋章界面管理类
 * 
 */
public class NewMedalDialogManage {

    private List<NewMedalInfo> newMedals = Collections.synchronizedList(new ArrayList<NewMedalInfo>());
    private static final NewMedalDialogManage newMedalDialogManage = new NewMedalDialogManage();
    /**
     * This is read when the class initialises the singleton, so GKClient must already have an
     * instance by the first getInstance call.
     */
    private Context context = GKClient.getInstance().getApplicationContext();
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    private NewMedalDialogManage() {

    }

    public static NewMedalDialogManage getInstance() {
        return newMedalDialogManage;
    }

    public void addNewMedal(String id, String icon, String name, String desc, String medalAwardInfos) {

    }

    /**
     * Compares id with each entry's id as a string, so "12" matches an entry whose getId() is 12.
     * A null id returns false, and the whole list is scanned even after a match.
     */
    public boolean isExist(String id) {
        boolean exist = false;
        for (NewMedalInfo newMedalInfo : newMedals) {
            if (id != null && id.equals(String.valueOf(newMedalInfo.getId()))) {
                exist = true;
            }
        }
        return exist;
    }

    public void show(boolean isMatchResultActivity) {

    }

    public void show() {

    }

    /**
     * 清空勋章
     */
    public void clear() {
        try {
            // Any exception from clearing is swallowed, so callers never see one.
            newMedals.clear();
        } catch (Exception e) {
        }
    }

    /**
     * 是否有新的勋章
     */
    public boolean hasNewMedal() {
        if (newMedals.size() > 0) {
            return true;
        }
        return false;
    }
}
