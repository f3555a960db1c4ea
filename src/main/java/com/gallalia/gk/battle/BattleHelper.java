/*
 * Base for a battle client that talks to a socket server. connect() creates a SocketCenter and
 * registers this object for its callbacks. onConnectionComplete marks the link as connected,
 * starts a ReceiveThread over the received-message queue and sends the login message. Later calls
 * such as startBattle and getReady build messages through SocketMessageBuilder and pass them to
 * sendMessage, which signs each one and packs it with ProtocolObject. Listener callbacks are
 * posted to the handler, and getReady arms a timeout that the ReceiveThread cancels when a
 * successful ready reply arrives.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gallalia.MessageSigner;
import com.gallalia.gk.battle.listener.MessageReceivedListener;
import com.gallalia.gk.battle.listener.OnConnectListener;
import com.gallalia.gk.battle.listener.OnLoginListener;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.Player;
import com.gallalia.gk.battle.model.ProtocolObject;
import com.gallalia.gk.battle.model.Room;
import com.gallalia.gk.battle.model.RoomConfig;
import com.gallalia.gk.battle.tools.GKTools;
import com.gallalia.gk.battle.tools.XLog;
import com.gallalia.gk.io.socket.SocketCenter;
import com.gallalia.gk.io.socket.SocketConnectionListener;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 对战辅助类，封装了与socket server的连接
 */
public class BattleHelper implements SocketConnectionListener {

    private final String TAG = "typ";

    /**
     * 相关参与者与Room相关
     */
    protected Participant participant_myself;
    protected Player player_myself = new Player();
    protected String match_id;
    /**
     * Read by getReady and by ReceiveThread to map sender seats to users; this class never assigns
     * it, so it must be set before either of them runs.
     */
    protected Room current_room;

    protected Class<? extends Activity> gameActivity;
    /**
     * 通信Socket管理器
     */
    protected SocketCenter socketCenter;

    /**
     * 消息类型监听器
     */
    protected MessageReceivedListener messageReceivedListener;

    protected OnConnectListener onConnectChangedListener;
    protected OnLoginListener onLoginListener;

    private ReceiveThread receiveThread;

    /**
     * 服务器通信签名生成器
     */
    private MessageSigner signer = new MessageSigner();

    protected RoomConfig roomConfig;

    protected Context context;


    /**
     * Written by the socket callbacks and read by sendMessage from other threads, hence volatile.
     */
    private volatile boolean isConnected = false;

    /**
     * While this is true, sendMessage drops every outgoing message.
     */
    protected volatile boolean block = false;

    protected BattleHelper() {
    }

    /**
     * Ready timeout in milliseconds, 10 seconds by default; getReady(long) overwrites it, and the
     * new value stays in effect for later getReady() calls.
     */
    private long timeOut = 10 * 1000;
    protected Runnable readyTimeOut = new Runnable() {
        @Override
        public void run() {
            if (messageReceivedListener != null) {
                messageReceivedListener.onReadyTimeOut();
            }
        }
    };

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object; every listener callback runs on that thread.
     */
    protected Handler handler = new Handler();

    /**
     * 初始化socket 连接
     *
     * @param socke_ip
     * @param socket_port
     */
    protected void connect(String socke_ip, int socket_port, String match_id) {
        //主线程
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onConnectChangedListener != null) {
                    onConnectChangedListener.preConnect();
                }
            }
        });
        // A new SocketCenter is created on every call; the result of the connection arrives later
        // through onConnectionComplete or onConnectionFail.
        this.match_id = match_id;
        socketCenter = new SocketCenter();
        socketCenter.registerConnectionListener(this);
        socketCenter.connect(socke_ip, socket_port);
    }

    protected void disConnect() {
        // socketCenter is only touched once the link is connected, which also covers the case
        // where connect was never called.
        if (isConnected) {
            socketCenter.disconnect();
        }
    }

    protected void startBattle(RoomConfig roomConfig) {
        this.roomConfig = roomConfig;
        // The create request is sent under room id "1", the same id that the login message uses.
        String roomCreateMsg = SocketMessageBuilder.createRoomCreateMsg(roomConfig.getRoomSeatNum(), match_id, roomConfig.getRoomId(), GKTools.getGameBattleVersion(context));
        sendMessage(roomCreateMsg.getBytes(), "1", null, 0);
        XLog.i(TAG, "=============================================请求创建对战房间");
    }

    protected void startGame(Bundle bundle) {
        // A bundle with the "flag" key names an external component by its package, activity and
        // action; otherwise the configured gameActivity is launched. Both paths pass the whole
        // bundle under the same extra.
        if (bundle.containsKey("flag")) {//通过APK调用游戏
            XLog.d("/////////////////通过APK方式进入游戏////////////////");
            ComponentName componentName = new ComponentName(bundle.getString("packagename"), bundle.getString("activityname"));
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction(bundle.getString("action"));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("rkgk_flag_start_game", true);
            intent.putExtra("rkgk_flag_start_game_param", bundle);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, gameActivity); // 游戏的入口Activity
            /* 以新任务启动，栈顶已是该Activity时不重复创建 */
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("rkgk_flag_start_game", true);
            intent.putExtra("rkgk_flag_start_game_param", bundle);
            context.startActivity(intent);
        }
    }

    protected void getReady(long timeOut) {
        this.timeOut = timeOut;
        try {
            sendMessage(SocketMessageBuilder.createReadyMsg(current_room.getRoomId()).getBytes("UTF-8"), current_room.getRoomId(), null, 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The timeout is scheduled even when sendMessage dropped the request, so onReadyTimeOut
        // still fires if the link is down or blocked.
        postTimeOut();
    }

    protected void getReady() {
        try {
            sendMessage(SocketMessageBuilder.createReadyMsg(current_room.getRoomId()).getBytes("UTF-8"), current_room.getRoomId(), null, 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        postTimeOut();
    }

    private void postTimeOut() {
        // Runs readyTimeOut on the handler thread after timeOut milliseconds, unless ReceiveThread
        // removes it first.
        handler.postDelayed(readyTimeOut, timeOut);
    }

    protected void sendMessage(byte[] msgData, String roomId, List<String> destnation, int msg_type) {
        // Messages are dropped silently before the connection completes, after a disconnect, or
        // while block is set.
        if (!isConnected || block) {
            return;
        }
        byte[] roomIdCache = roomId.getBytes();
        String s = participant_myself == null ? null : participant_myself.getSeat_id();
        // 签名内容为消息数据后接房间号
        byte[] src = new byte[msgData.length + roomIdCache.length];
        // For example, 10 bytes of data and room id "1" fill an 11-byte array that ends in the
        // byte '1'.
        System.arraycopy(msgData, 0, src, 0, msgData.length);
        System.arraycopy(roomIdCache, 0, src, msgData.length, roomIdCache.length);

        XLog.i(TAG, new String(src));
        byte[] sigData = signer.sign(context, src);
        // The packet carries the unsigned data, the room id, the targets, the type, the seat id,
        // the app id and the signature computed over src.
        ByteBuffer buffer = ProtocolObject.generateByteBuffer(msgData, roomId, destnation, msg_type, s, GKTools.getAppid(context), sigData);
        socketCenter.sendMsg(buffer);
    }

    @Override
    public void onConnectionComplete() {
        // Set before the login message is sent, because sendMessage drops everything while this
        // flag is false.
        isConnected = true;
        // The receive thread is started before login is sent, so the server's reply is taken from
        // the queue.
        receiveThread = new ReceiveThread(this);
        receiveThread.start();
        //发送LoginMessage开始登录
        String s = SocketMessageBuilder.createLoginMsg(player_myself, match_id);
        try {
            sendMessage(s.getBytes("UTF-8"), "1", null, 0);
            XLog.i(TAG, "=============================================开始登录对战服务器！");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onConnectChangedListener != null) {
                    onConnectChangedListener.onConnectSuccess();
                }
            }
        });
    }

    @Override
    public void onConnectionFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onConnectChangedListener != null) {
                    onConnectChangedListener.onConnectionFail();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
        // Cleared first so that sends from other threads stop; the interrupt then ends the
        // ReceiveThread that is blocked on its queue.
        isConnected = false;
        receiveThread.interrupt();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onConnectChangedListener != null) {
                    onConnectChangedListener.onDisconnected();
                }
            }
        });
    }
}
