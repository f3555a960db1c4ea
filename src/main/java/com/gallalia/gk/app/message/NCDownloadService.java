/*
 * Downloads an APK from the URL in the 'apkurl' extra and shows the progress in a status-bar
 * notification. A worker thread streams the file to the path returned by FileUtils.getPath and
 * posts status codes to a Handler, which updates the notification on the thread that created the
 * service. The codes arrive in order: prepare builds the notification, work updates its
 * percentage, and done or error ends the download. On success, the notification becomes a tappable
 * install prompt, the system installer is opened on the file and the process exits.
 */
package com.gallalia.gk.app.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.R;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 类名：NCDownloadService 功能：通知栏下载服务
 */
public class NCDownloadService extends Service {

    private static final int DOWNLOAD_PREPARE = 0; // 准备
    private static final int DOWNLOAD_WORK = 1; // 正在下载
    private static final int DOWNLOAD_OK = 2; // 下载完成
    private static final int DOWNLOAD_ERROR = 3; // 下载出错

    /**
     * One id is shared by the notification and its PendingIntents, so a new download replaces the
     * previous download's notification.
     */
    private static final int NC_DOWNLOAD_ID = 12345;

    private RemoteViews remoteViews;
    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * Written by the download thread and read by the handler to compute the percentage; both
     * values are reset to 0 after done or error.
     */
    private long fileSize = 0, downloadSize = 0; // 文件大小和下载大小
    private String filePath, apkUrl = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apkUrl = intent.getStringExtra("apkurl");
        // Without a URL, the service stops at once and downloads nothing.
        if (apkUrl == null || "".equals(apkUrl)) {
            stopSelf();
        } else {
            filePath = FileUtils.getPath(this, apkUrl);
            downloadFile();
        }
        // The system does not restart a download whose service was killed.
        return START_NOT_STICKY;
    }

    private void downloadFile() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL u = new URL(apkUrl);
                    URLConnection conn = u.openConnection();
                    is = conn.getInputStream();
                    // Content length is -1 when the server does not send it, and any size below 1
                    // is treated as an error before the file is opened.
                    fileSize = conn.getContentLength();
                    if (fileSize < 1 || is == null) {
                        sendMessage(DOWNLOAD_ERROR);
                        return;
                    }
                    // This is sent before any work message, so remoteViews and notification
                    // already exist when the handler updates them.
                    sendMessage(DOWNLOAD_PREPARE);

                    fos = new FileOutputStream(filePath);
                    byte[] bytes = new byte[1024 * 1024];
                    int len = -1;
                    int count = 0;
                    while ((len = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                        fos.flush();
                        downloadSize += len;
                        // Progress is posted after the 21st read and then after every 20 further
                        // reads, which limits how often the notification is updated.
                        if (count == 20) {
                            count = 0;
                            sendMessage(DOWNLOAD_WORK);
                        }
                        count++;
                    }
                    sendMessage(DOWNLOAD_OK);
                    is.close();
                    fos.close();
                } catch (Exception e) {
                    sendMessage(DOWNLOAD_ERROR);
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return and any exception;
                    // closeQuietly ignores null streams.
                    closeQuietly(is);
                    closeQuietly(fos);
                }
            }
        }.start();
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void doneNotification() {
        Intent intent = new Intent(MessageManage.NCACTION);
        intent.putExtra("type", 5);
        // The downloaded file's path is stored in DataCenter, while the broadcast itself carries
        // only type 5.
        DataCenter.getDataCenter().setFilePath(filePath);
        intent.addCategory("android.intent.category.DEFAULT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                BiBiApplication.context, NC_DOWNLOAD_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setProgressBar(R.id.progressBar, 100, 100, false);
        remoteViews.setTextViewText(R.id.msg, "已下载完成，点击可安装");
        // This replaces FLAG_NO_CLEAR, so the finished notification can be dismissed and also
        // clears itself when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        notificationManager = (NotificationManager) BiBiApplication.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NC_DOWNLOAD_ID, notification);
        stopSelf();
    }

    protected void updateNotification(int percent) {
        remoteViews.setProgressBar(R.id.progressBar, 100, percent, false);
        remoteViews.setTextViewText(R.id.msg, "已下载" + percent + "%");
        notification.contentView = remoteViews;
        notificationManager.notify(NC_DOWNLOAD_ID, notification);
    }

    protected void preNotification() {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                BiBiApplication.context, NC_DOWNLOAD_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews = new RemoteViews(BiBiApplication.context.getPackageName(),
                R.layout.rkgk_download_notification_layout);
        notification = new Notification();
        notification.icon = R.drawable.rkgk_about_icon_img;
        notification.tickerText = "全民对战升级";
        // The notification cannot be swiped away while the download is running.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        notificationManager = (NotificationManager) BiBiApplication.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Any earlier notification with this id is removed before the new one is shown.
        notificationManager.cancel(NC_DOWNLOAD_ID);
        notificationManager.notify(NC_DOWNLOAD_ID, notification);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PREPARE:
                    preNotification();
                    break;
                case DOWNLOAD_WORK:
                    // Computed in long arithmetic before the cast: 3,000,000 bytes out of
                    // 12,000,000 gives 300,000,000 / 12,000,000 = 25.
                    int percent = (int) ((downloadSize * 100) / fileSize);
                    updateNotification(percent);
                    break;
                case DOWNLOAD_OK:
                    doneNotification();
                    downloadSize = 0;
                    fileSize = 0;
                    // Opens the system installer for the saved APK in a new task, after which
                    // System.exit ends the whole process.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    System.exit(-1);
                    break;
                case DOWNLOAD_ERROR:
                    // The counters are reset so that a later start begins from zero, and a toast
                    // is the only report of the failure.
                    downloadSize = 0;
                    fileSize = 0;
                    Toast.makeText(NCDownloadService.this, "下载失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
