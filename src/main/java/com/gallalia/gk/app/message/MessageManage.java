/*
 * Keeps the single in-memory list of alarm messages, saves it to alarmmessage.txt and posts system
 * notifications for new ones. saveListToJsonToSD is the entry point for fetched messages: it adds
 * unseen ids at the front, marks which types are shown, keeps the first 50, writes the file,
 * reports the unread count to the registered listener and reloads the list from the file. While
 * the app is not in the foreground, each new message is notified either at once through initIcon
 * and showNotification or later through an AlarmManager broadcast. Other classes read and update
 * the same list through getInstance.
 */
package com.gallalia.gk.app.message;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.R;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.message.MatchInfo;
import com.gallalia.gk.model.message.MessageResult;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.DateUtils;
import com.gallalia.gk.tools.FileUtils;
import com.gallalia.gk.tools.XLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：MessageManage 功能：消息管理类
 */
public class MessageManage {

    /**
     * Action for every broadcast this class schedules; notification taps and delayed alarms both
     * carry it, and the 'type' extra tells them apart.
     */
    public static final String NCACTION = "com.gallalia.gk.app.message.NCMessageReceive";

    private ArrayList<AlarmMessage> mList = new ArrayList<>();
    private MessageReceiveListener mCallback;
    private static MessageManage mMessageManage;
    /**
     * Used both as the notification id and as the PendingIntent request code. It is incremented
     * after each notification so that earlier notifications are not replaced.
     */
    private int mNotifyId = 10000;
    /**
     * Request code for delayed-message alarms. It is incremented per alarm so that each message
     * gets its own PendingIntent rather than overwriting the previous one.
     */
    private int mAlarmId = 20000;
    private boolean isRunForeGround;
    public boolean isNew;
    private NotificationManager notificationManager;

    /**
     * Messages waiting on a delayed alarm, keyed by message id so that getDelayMessageByKey can
     * return the one named in the alarm's 'id' extra.
     */
    private HashMap<String, MessageResult> delayMessageMap = new HashMap<>();

    private HashMap<String, MatchInfo> matchMap = new HashMap<>();

    private MessageManage() {
        notificationManager = (NotificationManager) BiBiApplication.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The instance is created on the first call, and the constructor needs BiBiApplication.context
     * to be set already.
     */
    public static MessageManage getInstance() {
        if (mMessageManage == null) {
            mMessageManage = new MessageManage();
        }
        return mMessageManage;
    }

    public void setCallback(MessageReceiveListener messageReceiveListener) {
        mCallback = messageReceiveListener;
    }

    public void addList(AlarmMessage am) {
        mList.add(am);
    }

    public void remove(int index) {
        mList.remove(index);
    }

    /**
     * Replaces mList with the list read from the file; a null result or any exception leaves the
     * current list as it is.
     */
    public void readSDToList(Context context) {
        try {
            @SuppressWarnings("unchecked")
            ArrayList<AlarmMessage> list = (ArrayList<AlarmMessage>) FileUtils
                    .readFiles(context, "alarmmessage.txt");
            if (list != null) {
                mList = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list of only the show-flagged entries, or null if mList is null. The entries
     * are shared with mList, not copied.
     */
    public ArrayList<AlarmMessage> getMessageList() {
        ArrayList<AlarmMessage> gl = null;
        if (mList != null) {
            gl = new ArrayList<>();
            for (AlarmMessage alarmMessage : mList) {
                if (alarmMessage.isShowFlag()) {
                    gl.add(alarmMessage);
                }
            }
        }
        return gl;
    }

    public void saveListToJsonToSD(Context context,
                                   GacObjectList<MessageResult> mGacObjectList) {
        XLog.e("saveListToJsonToSD; " + mGacObjectList.size());
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // Checked once per batch; notifications are raised only while the app is not in the
        // foreground.
        isRunForeGround = AppUtils.isAppOnForeground(BiBiApplication.context,
                BiBiApplication.context.getPackageName());

        // Walking the batch backwards and inserting each new entry at index 0 keeps the batch's
        // own order at the head. For a batch [A, B, C], the list becomes C, then B C, then A B C,
        // followed by the older entries.
        for (int i = mGacObjectList.size() - 1; i >= 0; i--) {
            String id = mGacObjectList.get(i).getMessageId();
            // Ids already in the list are skipped entirely, so a re-fetched message is neither
            // stored again nor notified again.
            if (!isExist(id)) {
                AlarmMessage am = new AlarmMessage();
                am.setId(id);
                am.setData(mGacObjectList.get(i).getInnerJSONObject()
                        .toString());
                am.setRead(false);

                String type = mGacObjectList.get(i).getMessageType();

                // 只显示类型为 0 和 2 的消息
                if ("0".equals(type) || "2".equals(type)) {
                    am.setShowFlag(true);
                } else {
                    am.setShowFlag(false);
                }

                mList.add(0, am);

                // A positive delay, in seconds, defers the notification to an alarm; otherwise the
                // notification is shown once its image load finishes.
                if (!isRunForeGround) {
                    if (mGacObjectList.get(i).getMessageDelay() > 0) {
                        delayNotification(mGacObjectList.get(i));
                    } else {
                        initIcon(mGacObjectList.get(i));
                    }
                }
            }
        }
        // 只保存前50条数据(不判断是否显示)
        if (mList.size() > 50) {
            // Entries are removed from the tail down to index 50, so the 50 entries nearest the
            // front remain, whether they are shown or not.
            for (int i = mList.size() - 1; i >= 50; i--) {
                mList.remove(i);
            }
            mList.trimToSize();
        }

        try {
            FileUtils.writeFiles(context, "alarmmessage.txt", mList,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCallback != null) {
            // The listener receives the count of unread, shown messages, computed after the file
            // has been written.
            mCallback.onMessageReceiveListener(getNewCount());
        }

        // 重新从文件中读取
        readSDToList(context);
    }

    private void delayNotification(MessageResult messageResult) {
        delayMessageMap.put(messageResult.getMessageId(), messageResult);

        Intent intent = new Intent(NCACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("type", 6);
        intent.putExtra("id", messageResult.getMessageId());
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(
                BiBiApplication.context, mAlarmId++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) BiBiApplication.context
                .getSystemService(Context.ALARM_SERVICE);
        // The delay is in seconds: a delay of 60 fires the broadcast 60,000 ms from now, waking
        // the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + messageResult.getMessageDelay() * 1000, mAlarmSender
        );
    }

    /**
     * 判断数据是否已经存在
     */
    public boolean isExist(String id) {
        // A null id never matches, so such a message is always treated as new.
        if (id != null) {
            for (AlarmMessage alarmMessage : mList) {
                if (id.equals(alarmMessage.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * id must not be null. Every entry with that id is marked read, and then the whole list is
     * written back to the file.
     */
    public void notifyDataToSD(Context context, String id) {
        for (AlarmMessage alarmMessage : mList) {
            if (id.equals(alarmMessage.getId())) {
                alarmMessage.setRead(true);
            }
        }
        try {
            FileUtils.writeFiles(context, "alarmmessage.txt", mList,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts entries that are both unread and show-flagged, so hidden types never add to the
     * count.
     */
    public int getNewCount() {
        int count = 0;
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                AlarmMessage am = mList.get(i);
                if (!am.isRead() && am.isShowFlag()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the send time, in seconds and as a string, of the entry at index 0, which is the
     * most recently stored one. It returns an empty string when there are no entries or when the
     * entry's data fails to parse.
     */
    public String getLastTime() {
        // 列表为空时先从文件读取
        if (mList == null || mList.size() == 0) {
            readSDToList(BiBiApplication.context);
        }
        if (mList == null || mList.size() <= 0) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(mList.get(0).getData());
            MessageResult message = GacObject.Factory.create((JSONObject) json, MessageResult.class);
            return message.getSendTime() + "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public void initIcon(final MessageResult messageResult) {
        // Every outcome of the image load ends in showNotification, with the bitmap passed only on
        // success, so a failed or cancelled load still produces a notification, just without an
        // icon.
        ImageLoader.getInstance().loadImage(messageResult.getImageUrl(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                showNotification(messageResult, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap bitmap) {
                showNotification(messageResult, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showNotification(messageResult, null);
            }
        });
    }


    private void showNotification(MessageResult msgResult, Bitmap bitmap) {
        // Type "0" messages appear in the list but never raise a notification.
        if ("0".equals(msgResult.getMessageType())) {
            return;
        }

        Intent intent = new Intent(NCACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        // Types 1 to 4 are copied into the 'type' extra, and type 4 also stores the APK URL in
        // DataCenter. Any other number leaves 'type' unset.
        switch (Integer.parseInt(msgResult.getMessageType())) {
            case 1:
                intent.putExtra("type", 1);
                break;
            case 2:
                intent.putExtra("type", 2);
                break;
            case 3:
                intent.putExtra("type", 3);
                break;
            case 4:
                intent.putExtra("type", 4);
                DataCenter.getDataCenter().setApkUrl(msgResult.getApkUrl());
                break;

            default:
                break;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                BiBiApplication.context, mNotifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(
                BiBiApplication.context.getPackageName(),
                R.layout.rkgk_message_notification_layout);
        remoteViews.setTextViewText(R.id.title, msgResult.getMessageTitle()
                + "");
        remoteViews.setTextViewText(R.id.msg, msgResult.getMessageContent()
                + "");
        // Send time is in seconds and is shown as HH:mm.
        remoteViews.setTextViewText(R.id.time, DateUtils.formatDate(
                msgResult.getSendTime() * 1000, "HH:mm") + "");
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.icon, bitmap);
        }
        Notification notification = new Notification();
        notification.icon = R.drawable.rkgk_about_icon_img;// 设置通知的图标
        notification.tickerText = msgResult.getMessageTitle();// 设置通知的提示文字
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        // The same mNotifyId serves as both the request code and the notification id before it is
        // incremented.
        notificationManager.notify(mNotifyId, notification);
        mNotifyId++;
    }

    public MessageResult getDelayMessageByKey(String key) {
        return delayMessageMap.get(key);
    }
}
