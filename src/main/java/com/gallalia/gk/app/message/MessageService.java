/*
 * Polls in the background for the latest message list and hands it to MessageManage, which stores
 * it and raises notifications. Each start triggers one fetch through MessageModule. Whether the
 * fetch succeeds or fails, the service arms an AlarmManager wake-up that starts it again 30
 * minutes later, so polling continues as a chain of alarms.
 */
package com.gallalia.gk.app.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.MessageModule;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.message.MessageListResult;
import com.gallalia.gk.model.message.MessageResult;
import com.gallalia.gk.net.GKHttpWrapper;

/**
 * 消息服务
 */

public class MessageService extends Service {
    // 更新消息时间
    private final int mDelayTime = 1000*60*30;


    /**
     * Binding is not supported; the service runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // MessageManage and the notifications read BiBiApplication.context, so when the service
        // starts before anything has set that context, the service itself is used as the context.
        if (BiBiApplication.context == null) {
            BiBiApplication.context = this;
        }
        GKHttpWrapper.initUrl(this);

        loadData(this);
        // 更新请求
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载最新消息列表
     */
    private void loadData(final Context context) {
        MessageModule
                .getMessageList(new RestCallback<MessageListResult>() {

                    @Override
                    public void onSuccess(MessageListResult result) {
                        // 保存最新消息列表
                        GacObjectList<MessageResult> messageListTmp = result
                                .getMessageList();

                        // A result without a list skips saving but still re-arms the alarm below.
                        if (messageListTmp != null) {
                            MessageManage
                                    .getInstance()
                                    .saveListToJsonToSD(
                                            context,
                                            messageListTmp);

                        }
                        // 唤醒定时服务随时抓取最新资讯数据
                        PendingIntent mAlarmSender = PendingIntent
                                .getService(
                                        MessageService.this, 0,
                                        new Intent(MessageService.this,
                                                MessageService.class),
                                        0);
                        // Request code 0 and the same intent make this the same PendingIntent
                        // every time, so setting it replaces any pending alarm rather than adding
                        // another. Thirty minutes is 1,800,000 ms.
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        am.set(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + mDelayTime,
                                mAlarmSender);
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        // 唤醒定时服务，继续抓取
                        PendingIntent mAlarmSender = PendingIntent
                                .getService(
                                        MessageService.this, 0,
                                        new Intent(MessageService.this,
                                                MessageService.class),
                                        0);
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // A failure schedules the same retry, so one failed fetch does not end the
                        // polling.
                        am.set(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + mDelayTime,
                                mAlarmSender);
                    }
                });
    }

}
