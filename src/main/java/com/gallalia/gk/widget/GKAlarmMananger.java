/*
 * Schedules a single broadcast with action GK_ALARM_ACTION, fired period seconds after starttime.
 * The broadcast carries the JSON data, with starttime and period added, plus the package name. The
 * same JSON and package name are then saved to the private file game.alarm.
 */
package com.gallalia.gk.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GKAlarmMananger {
    public static final String GK_ALARM_TEMP_ACTION = "GK_ALARM_ACTION";

    public static Hashtable<String, PendingIntent> _mIntentHashTable = new Hashtable<String, PendingIntent>();

    /**
     * starttime is in epoch milliseconds and period in seconds; jsondata is modified in place when
     * given.
     */
    public static void addAlarm(Context contex, long starttime, int period,
            JSONObject jsondata) {
        Intent intent = new Intent(GK_ALARM_TEMP_ACTION);
        if (jsondata != null) {
            try {
                jsondata.put("starttime", starttime);
                jsondata.put("period", period);
                intent.putExtra("data", jsondata.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("package", contex.getPackageName());
        // Request code 0 and a fixed action make every call resolve to the same PendingIntent,
        // since extras are not compared, so a new alarm replaces any earlier pending one.
        PendingIntent pendindIntent = PendingIntent.getBroadcast(contex, 0,
                intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(starttime);
        calendar.add(Calendar.SECOND, period);
        AlarmManager am = (AlarmManager) contex
                .getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; a broadcast due while asleep is delivered on next wake.
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendindIntent);
        writeAlarm(contex, jsondata, contex.getPackageName());

    }

    /**
     * Writes two serialized strings, the JSON text then the package name, so a reader must read
     * them in that order. MODE_PRIVATE overwrites the file each time, keeping only the latest
     * alarm.
     */
    private static void writeAlarm(Context context, JSONObject jsondata,
            String packname) {
        if (context != null) {
            ObjectOutputStream stream = null;
            try {
                stream = new ObjectOutputStream(
                        context.openFileOutput("game.alarm",
                                Context.MODE_PRIVATE));
                stream.writeObject(jsondata.toString());
                stream.writeObject(packname);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

    }
}
