/*
 * Receives a notification broadcast and acts on its integer "type" extra. Types 1, 2 and 3 open
 * HallActivity in a new task, and types 1 and 2 first set the static HallActivity.mNCType so the
 * activity can tell which notification launched it. Type 4 starts NCDownloadService with the APK
 * URL from DataCenter when Wi-Fi is connected, and otherwise opens the hall with type 4. Type 5
 * opens the package installer on the file path stored in DataCenter, and type 6 passes a delayed
 * message, looked up by its "id" extra, to MessageManage.initIcon.
 */
package com.gallalia.gk.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.model.message.MessageResult;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.XLog;

import java.io.File;

public class NCMessageReceive extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches no case, so the broadcast is ignored.
        int type = intent.getIntExtra("type",-1);
        // Read for every broadcast, though only type 5 uses it.
        String filePath = DataCenter.getDataCenter().getFilePath();
        String id = intent.getStringExtra("id");
        switch(type){
            case 1:
                processHotEventMsg();
                break;
            case 2:
                processMessage();
                break;
            case 3:
                processMatchMsg();
                break;
            case 4:
                processUpgradeMsg();
                break;
            case 5:
                processInstallMsg(filePath);
                break;
            case 6:
                processDelayMsg(id);
                break;
        }
    }

    /**
     * 热门活动通知
     */
    public void processHotEventMsg(){
        Intent intent = new Intent(BiBiApplication.context, HallActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The static flag is set before startActivity so HallActivity can read it on launch: 1
        // here, 2 for messages, 4 for an upgrade without Wi-Fi.
        HallActivity.mNCType = 1;
        BiBiApplication.context.startActivity(intent);
    }

    /**
     * 消息通知
     */
    public void processMessage(){
        Intent intent = new Intent(BiBiApplication.context, HallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HallActivity.mNCType = 2;
        BiBiApplication.context.startActivity(intent);
    }

    /**
     * 赛事提醒
     */
    public void processMatchMsg(){
        Intent intent = new Intent(BiBiApplication.context, HallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // mNCType is not set here, so HallActivity sees whatever value the field last held.
        BiBiApplication.context.startActivity(intent);
    }

    /**
     * 更新
     */
    public void processUpgradeMsg(){
        // The APK is downloaded in the background only on Wi-Fi; otherwise the user is sent to the
        // hall to handle the upgrade.
        if(isWifiConnected(BiBiApplication.context)){
            XLog.i("msg", "----------wifi----------");
            Intent intent1 = new Intent(BiBiApplication.context, NCDownloadService.class);
            String url = DataCenter.getDataCenter().getApkUrl();
            intent1.putExtra("apkurl", url);
            BiBiApplication.context.startService(intent1);
        }else{
            Intent intent = new Intent(BiBiApplication.context, HallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HallActivity.mNCType = 4;
            BiBiApplication.context.startActivity(intent);
        }
    }

    /**
     * 安装
     */
    private void processInstallMsg(String filePath){
        // A null path skips the install without any notice.
        if(filePath !=null ){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BiBiApplication.context.startActivity(intent);
        }
    }

    /**
     * Returns true only when the context is non-null, a Wi-Fi NetworkInfo exists and it reports
     * connected; every other case returns false.
     */
    public boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(mWiFiNetworkInfo != null)
                isConnected = mWiFiNetworkInfo.isConnected();
        }
        return isConnected;
    }

    /**
     * 延时消息
     */
    private void processDelayMsg(String id){
        MessageResult result = MessageManage.getInstance().getDelayMessageByKey(id);
        // No stored delayed message for this key means nothing is shown.
        if(result != null){
            MessageManage.getInstance().initIcon(result);
        }
    }
}
