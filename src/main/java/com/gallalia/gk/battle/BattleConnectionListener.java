/*
 * Responds to the battle socket's connection lifecycle. preConnect shows a waiting dialog, which a
 * successful or failed connection dismisses, with a toast on failure. A disconnect always posts a
 * socket-disconnect notification. Unless BattleCenter marked the disconnect as intended, it also
 * sends the user to the hall, clears isBattleStarted and toasts.
 */
package com.gallalia.gk.battle;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.battle.listener.OnConnectListener;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

/**
 * Description: socket服务器连接监听器
 *
 */
public class BattleConnectionListener implements OnConnectListener {

    private Context context;

    /**
     * One progress dialog per listener, created in the constructor and reused by every preConnect.
     */
    private ProgressDialog mDialog;

    public BattleConnectionListener(Context context) {
        this.context = context;
        this.mDialog = ProgressDialog.newInstance();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.gallalia.gk.battle.listener.OnConnectListener#onConnectionFail()
     */
    @Override
    public void onConnectionFail() {
        mDialog.dismiss();
        // The toast uses the application context, so it does not depend on the constructor's
        // context still being alive.
        Toast.makeText(
                GKClient.getInstance().getApplicationContext(),
                R.string.rkgk_connect_socket_server_failed,Toast.LENGTH_SHORT).show();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.gallalia.gk.battle.listener.OnConnectListener#onDisconnected()
     */
    @Override
    public void onDisconnected() {
        NotificationItem notificationItem = new NotificationItem(NotificationItem.TYPE_SOCKET_DISCONNECT,
                null);
        NotificationCenter.defaultCenter().postNotification(notificationItem);

        // The flag marks only one intended disconnect: it is reset here, so the next drop counts
        // as unexpected unless BattleCenter sets the flag again.
        if(BattleCenter.disconnectInitiative){
            BattleCenter.disconnectInitiative = false;
        }else{
            // Started from the application context, so the hall intent needs
            // FLAG_ACTIVITY_NEW_TASK.
            Context context = GKClient.getInstance().getApplicationContext();
            Intent intent = new Intent(context, HallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            BattleCenter.isBattleStarted = false;
            ToastUtils.showToast(context.getResources().getString(R.string.rkgk_socket_server_disconnect), context);
        }
    }



    /*
     * (non-Javadoc)
     *
     * @see com.gallalia.gk.battle.listener.OnConnectListener#preConnect()
     */
    @Override
    public void preConnect() {
        // The waiting text is read through the constructor's context, while the failure and
        // disconnect messages use the application context.
        mDialog.setTips(context.getResources().getString(
                R.string.rkgk_connect_waiting));
        mDialog.show();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.gallalia.gk.battle.listener.OnConnectListener#onConnectSuccess()
     */
    @Override
    public void onConnectSuccess() {
        mDialog.dismiss();
    }

}
