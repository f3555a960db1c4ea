/*
 * Handles timed match reminders and game setup broadcasts, branching on the intent action in
 * onReceive. A reminder alarm carrying JSON match data becomes a toast or dialog when this app's
 * task is in the foreground, or otherwise a status-bar notification whose tap sends a second
 * broadcast back here to open the match dialog. On boot, the pending reminder saved in the private
 * file game.alarm is scheduled again through GKAlarmMananger. A game-installed broadcast copies
 * the game's package, activity, app ID and manifest meta-data into the shared DataCenter singleton
 * and the game's version code into Config. Reminder broadcasts are acted on only when their
 * "package" extra equals this app's package name.
 */
package com.gallalia.gk.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.gallalia.gk.Config;
import com.gallalia.gk.R;
import com.gallalia.gk.app.DialogActivity;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.XLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//接收定时器、开机、游戏安装等广播
public class GKAlarmReceiver extends BroadcastReceiver {

    /**
     * Extra key and value that ACTION_CLOSE_SYSTEM_DIALOGS carries when system dialogs close
     * because Home was pressed.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("GK_ALARM_ACTION")
                && context.getPackageName().equals(intent.getStringExtra("package"))) {
            XLog.e("loadDataloadData");
            if (AppUtils.isAppOnForegroundByTask(context, context.getPackageName())) {
                handleForground(context, intent);
            } else {
                try {
                    String data = intent.getStringExtra("data");
                    JSONObject jObject = new JSONObject(data);
                    String title = jObject.getString("title");
                    String msg = jObject.getString("content");
                    // The tap target is a broadcast rather than an activity, so it comes back to
                    // this receiver, which rebuilds the Match from the same JSON;
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent so the newest data
                    // is delivered.
                    Intent intentNotice = new Intent(GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION);
                    intentNotice.putExtra("data", jObject.toString());
                    intentNotice.putExtra("package", context.getPackageName());

                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intentNotice, PendingIntent.FLAG_CANCEL_CURRENT);
                    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.rkgk_notify);
                    rv.setTextViewText(R.id.title, title);
                    rv.setTextViewText(R.id.msg, msg);
                    // Built with the Notification fields and a custom RemoteViews layout;
                    // auto-cancel removes it once tapped, and the default sound plays.
                    Notification noticd = new Notification();
                    noticd.flags |= Notification.FLAG_AUTO_CANCEL;
                    noticd.icon = R.drawable.rkgk_about_icon_img;
                    noticd.tickerText = title;
                    noticd.defaults = Notification.DEFAULT_SOUND;
                    noticd.contentIntent = contentIntent;
                    noticd.contentView = rv;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed ID 1001 makes a newer reminder replace the previous one instead of
                    // stacking.
                    notificationManager.notify(1001, noticd);
                    // Deleting game.alarm once the reminder is shown keeps reTrigerAlarm from
                    // scheduling it again after a reboot.
                    context.deleteFile("game.alarm");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (intent.getAction().equals(GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION)
                && context.getPackageName().equals(intent.getStringExtra("package"))) {
            try {
                String data = intent.getStringExtra("data");
                JSONObject jObject = new JSONObject(data);
                // Reached from the notification tap; malformed data throws JSONException, which is
                // logged, and nothing is shown.
                Match match = (Match) GacObject.Factory.create(jObject, Match.class);
                showDialog(context, match);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 开机启动
            reTrigerAlarm(context);
        } else if (intent.getAction().equals("com.gallalia.gk.installed")) {
            // 游戏安装上时，读取游戏信息到本地
            if (intent.getStringExtra("packageInfo") != null) {
                // The package must be stored first, because every lookup below reads it back from
                // DataCenter.
                DataCenter.getDataCenter().setGamePackage(intent.getStringExtra("packageInfo"));
                DataCenter.getDataCenter().setGameActivity(intent.getStringExtra("ActivityInfo"));
                DataCenter.getDataCenter().setGameAppID(intent.getStringExtra("appID"));

                // 获得屏幕方向的设置和游戏渠道
                try {
                    ApplicationInfo info = context.getPackageManager()
                            .getApplicationInfo(DataCenter.getDataCenter().getGamePackage(), PackageManager.GET_META_DATA);
                    // 注意横竖屏配置:Landscape横屏，Portrait竖屏
                    String orientation = info.metaData.getString("GAME_ORIENTATION");
                    // A missing GAME_ORIENTATION key falls back to landscape; when
                    // getEngineerGameOrientation returns true the stored orientation is kept and
                    // this value is dropped.
                    if (orientation == null) {
                        orientation = "landscape";// 默认横屏
                    }

                    // 如果是通过工程版动态设置了GAME_ORIENTATION的话，使用动态设置的数据
                    if (!DataCenter.getDataCenter().getEngineerGameOrientation()) {
                        DataCenter.getDataCenter().setGameOrientation(orientation);
                    }

                    info = context.getPackageManager()
                            .getApplicationInfo(DataCenter.getDataCenter().getGamePackage(), PackageManager.GET_META_DATA);
                    // TYP_CHANNEL is stored as is, which is null when the key is absent.
                    String channel = info.metaData.getString("TYP_CHANNEL");
                    DataCenter.getDataCenter().setGameChannel(channel);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // 获取游戏battle version值
                try {
                    ApplicationInfo info = context.getPackageManager()
                            .getApplicationInfo(DataCenter.getDataCenter().getGamePackage(), PackageManager.GET_META_DATA);
                    // Bundle.getInt returns 0 when TYP_BATTLE_VERSION is absent, so 0 is stored;
                    // the catch only covers the package not being found.
                    int version = info.metaData.getInt("TYP_BATTLE_VERSION");
                    DataCenter.getDataCenter().setGameBattleVersion(version);
                } catch (PackageManager.NameNotFoundException e) {
                    XLog.e("没有TYP_BATTLE_VERSION数据");
                }
                // 获取版本值
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
                try {
                    // Scans every installed package for the game and records its versionCode as a
                    // string; if none matches or an exception occurs, Config.mGameVersionCode
                    // keeps its previous value.
                    for (PackageInfo packageInfo : packages) {
                        if (packageInfo.packageName.equals(DataCenter.getDataCenter().getGamePackage())) {
                            Config.mGameVersionCode = String.valueOf(packageInfo.versionCode);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // home key
                }
            }
        } else if (intent.getAction().equals("com.gallalia.key.home")) {
        }
    }

    /**
     * Action of the broadcast fired when the reminder notification is tapped; onReceive matches
     * the same string to open the match dialog.
     */
    private static final String GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION = "GK_ALARM_RECEIVER_FORM_NOTIFACTION_ACTION";

    private void handleForground(Context context, Intent intent) {
        try {
            String data;
            data = intent.getStringExtra("data");
            JSONObject jObject = new JSONObject(data);
            Match match = (Match) GacObject.Factory.create(jObject, Match.class);
            // Type 0 shows a toast built from the fixed-time tip string with the match name, and
            // type 1 opens the match dialog; other types do nothing. Any exception, such as bad
            // JSON or a missing key, is logged and ignored.
            if (jObject.getInt("type") == 0) {
                ToastUtils.showToast(String.format(context.getResources()
                        .getString(R.string.rkgk_fixedtime_5_tips), match.getMatchName()), context, 1);
            } else if (jObject.getInt("type") == 1) {
                showDialog(context, match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showDialog(Context context, Match match) {
        Intent intent = new Intent(context, DialogActivity.class);
        // restCode 30001 and the match serialised back to JSON are the extras DialogActivity
        // receives; FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
        // activity.
        intent.putExtra("restCode", 30001);
        intent.putExtra("match", match.getInnerJSONObject().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void reTrigerAlarm(Context context) {
        if (context == null)
            return;

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // game.alarm holds two serialised objects read in order: the reminder JSON string,
            // then the owning package name. A null JSON or another package's name ends without
            // scheduling.
            fis = context.openFileInput("game.alarm");
            ois = new ObjectInputStream(fis);
            String json = (String) ois.readObject();
            if (json == null)
                return;
            String packageName = (String) ois.readObject();
            if (!packageName.equals(context.getPackageName()))
                return;
            try {
                JSONObject cmd = new JSONObject(json);
                long now = System.currentTimeMillis();
                // starttime must be stored as a long in milliseconds and period as an int in
                // seconds. Example: started 30000 ms ago with period 120 gives 120000 ms in total,
                // and the alarm is added again for (120000 - 30000) / 1000 = 90 seconds; an
                // expired reminder is not added.
                long start = (Long) cmd.get("starttime");
                long peroid = (Integer) cmd.get("period") * 1000L;
                if (now < start + peroid) {
                    GKAlarmMananger.addAlarm(context, now, (int) ((peroid - (now - start)) / 1000), cmd);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // be closed.
            if (ois != null)
                try {
                    ois.close();
                } catch (IOException e) {
                    // Ignore
                }
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    // Ignore
                }
        }

    }

}
