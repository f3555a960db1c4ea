/*
 * Links a game app to BattleClient in both directions: messages from BattleClient go to the game's
 * DataReceiverService through IDataReceiver, and data from the game goes back to BattleClient. The
 * game binds here and gets a MyServiceimpl, and its registerGameInfo call binds back to the game.
 * onServiceConnected then notifies the game and starts a heartbeat that polls the game once a
 * second and rebinds while the game app is still running. The connection callback, the heartbeat
 * runnable and the binder methods all share the flags isConnected, needReconnect and isReconnect.
 * submitBattleScore ends the cycle by stopping the heartbeat, closing the link and unbinding.
 */
package com.gallalia.gk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.battle.listener.MessageReceivedListener;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.RealTimeMessage;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.XLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地对战
 *
 */
public class BattleClientService extends Service implements MessageReceivedListener {
    private static final String TAG = "BattleClientService";
    /**
     * Taken from the result of bindService or of the remote heartbeat, so it can be true once a
     * bind request is accepted but before onServiceConnected has run. It guards most calls on
     * mDataReceiveService.
     */
    private boolean isConnected = false;
    /**
     * Keeps the heartbeat going. registerGameInfo sets it; submitBattleScore, onDestroy, or a
     * heartbeat that finds the game app no longer running clears it.
     */
    private boolean needReconnect = false;
    /**
     * Set just before a heartbeat-driven rebind so that onServiceConnected does not send
     * connected(true) a second time; that callback resets it.
     */
    private boolean isReconnect = false;
    /**
     * Set in onBind and used as the Context for the running-app check and for unbinding.
     */
    private BattleClientService BCService;

    /**
     * Static, so the last game-side interface stays reachable across service instances; it is null
     * until the first onServiceConnected.
     */
    public static IDataReceiver mDataReceiveService = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Leaves the interface and the flags untouched; the next failing heartbeat detects a lost
        // connection instead.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //获取数据接收接口
            mDataReceiveService = IDataReceiver.Stub.asInterface(service);
            //通知游戏 已连接到数据中心
            try {
                // A first bind tells the game it is connected; a rebind after a failed heartbeat
                // only clears the flag.
                if (!isReconnect) {
                    mDataReceiveService.connected(true);
                } else {
                    isReconnect = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Starts one heartbeat chain per connection while isConnected is set; heartBit
            // reschedules itself after that.
            if (isConnected)
                heartBit();

        }
    };

    /**
     * A ready timeout takes the same path as onReady.
     */
    @Override
    public void onReadyTimeOut() {
        onReady();
    }

    @Override
    public IBinder onBind(Intent intent) {
        XLog.d("///////////BattleClientService onBind//////////: " + this);
        // Stored for later use as a Context, and registered so that BattleClient messages reach
        // onMessageReceived.
        BCService = this;
        BattleClient.getInstance().registerMessageReceivedListener(this);
        MyServiceimpl impl = new MyServiceimpl();
        return impl;
    }

    /**
     * Schedules one check after 1000 ms, and a successful check schedules the next one. The chain
     * stops when needReconnect is false or when a rebind attempt is refused.
     */
    public void heartBit() {
        // The Handler binds to the calling thread's Looper; the callers here are
        // onServiceConnected, which runs on the main thread, and this runnable itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // Checked first so that a pending tick exits once submitBattleScore or
                    // onDestroy has cleared the flag.
                    if (!needReconnect) {
                        XLog.d(TAG, "停止心跳申请");
                        return;
                    }
                    // A remote false and a RemoteException both mark the link as lost and fall
                    // through to the reconnect branch below.
                    if (isConnected)
                        isConnected = mDataReceiveService.heartBit();
                    if (isConnected) {
                        heartBit();
                    }
                } catch (RemoteException e) {
                    XLog.d(TAG, "心跳申请失败");
                    isConnected = false;
                }
                if (!isConnected) {
                    // Reconnects only while the game package is still running; otherwise
                    // needReconnect turns false and the chain ends.
                    needReconnect = AppUtils.isAppIsRunning(BCService, DataCenter.getDataCenter().getGamePackage());
                    if (needReconnect) {
                        XLog.d(TAG, "心跳失败后重连");
                        isReconnect = true;
                        ComponentName componentName = new ComponentName(
                                DataCenter.getDataCenter().getGamePackage(), "com.gallalia.gk.DataReceiverService");
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        // If the bind succeeds, the new connection's onServiceConnected restarts
                        // the heartbeat; if bindService returns false, nothing is rescheduled.
                        isConnected = bindService(intent, serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    }
                }
            }
        }, 1000);
    }


    public class MyServiceimpl extends IBattleClient.Stub {

        @Override
        public void submitBattleScore(String score) throws RemoteException {
            //提交最后比赛数据
            XLog.e("///////////提交最后比赛数据//////////:" + score);
            BattleCenter.submitBattleScore(GKClient.getInstance().getApplicationContext(), score);
            //停止心跳申请
            needReconnect = false;
            if (isConnected) {
                XLog.e(TAG, "关闭比赛链接");
                mDataReceiveService.close();
            }
            BCService.unbindService(serviceConnection);
        }

        @Override
        public void updataFloatWindowScore(int currentPlayer, int opponentPlayer) throws RemoteException {

        }

        @Override
        public void sendMyScore(byte[] data, String roomId,String destination) throws RemoteException {
            //处理接收到的消息
            ByteBuffer moshu = ByteBuffer.wrap(data);
            // Only a payload of exactly 32 bytes whose first big-endian int is 628 is intercepted
            // and turned into getReady. This is the same marker onReady builds. Any other payload,
            // including a 32-byte one with a different first int, goes to sendMessage.
            if (moshu.capacity() == 32) {
                int msgInt = moshu.getInt();
                if (msgInt == 628) {
                    //告诉服务器 自己游戏初始化结束了
                    BattleClient.getInstance().getReady();
                    XLog.d("///////传递比赛中数据////////");
                    return;
                }
            }

            // The destination argument is not passed on; the message goes to roomId with a null
            // third argument.
            BattleClient.getInstance().sendMessage(data, roomId, null);
            XLog.d("///////传递比赛中数据////////");
        }

        /**
         * @explain 注册游戏数据服务
         */
        @Override
        public void registerGameInfo(String[] infos) throws RemoteException {
            XLog.d("///////注册游戏数据////////");
            ComponentName componentName = new ComponentName(
                    DataCenter.getDataCenter().getGamePackage(), "com.gallalia.gk.DataReceiverService");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // Binds back to the game's DataReceiverService. isConnected records whether the bind
            // was accepted, and onServiceConnected follows later.
            isConnected = bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            // Turns on the heartbeat that onServiceConnected will start.
            needReconnect = true;
            XLog.d("////注册IDataReceiver ：" + isConnected);
        }

        /**
         * @return RKUID
         */
        @Override
        public String getPlayer() throws RemoteException {
            XLog.e("/////获取玩家信息//////");
            String uid = BattleClient.getInstance().getPlayer().getRkUid();
            // Registers this service as the message listener again, as onBind does, before
            // returning the uid.
            BattleClient.getInstance().registerMessageReceivedListener(BattleClientService.this);
            return uid;
        }

        /**
         * @return String RoomID
         */
        @Override
        public String getRoomID() throws RemoteException {
            XLog.d("/////获取房间ID///////");

            return BattleData.getInstance().getCurrentRoom().getRoomId();
        }

        /**
         * @return JSON 字符串: {"data":[{"uid", "name", "avatar", "seatid"}, ...]}
         */
        @Override
        public String getParticipants() throws RemoteException {
            XLog.d("/////获取参与者信息//////: " + BattleData.getInstance()
                    .getCurrentRoom());
            // An empty room gives {"data":[]}. A participant whose put fails is still added,
            // holding only the fields set before the failure.
            ArrayList<Participant> localArrayList = BattleData.getInstance()
                    .getCurrentRoom().getParticipants();
            XLog.d("localArrayList: " + localArrayList.size());
            JSONArray participantsDatas = new JSONArray();
            for (Participant participant : localArrayList) {
                JSONObject object = new JSONObject();
                try {
                    object.put("name", participant.getNickname());
                    object.put("avatar", participant.getAvatar());
                    object.put("uid", participant.getRkUid());
                    object.put("seatid", participant.getSeat_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                participantsDatas.put(object);
            }
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("data", participantsDatas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonData.toString();
        }

        @Override
        public void setFloatWindowVisiable(boolean visiable) throws RemoteException {
        }

        /**
         * Prints and swallows any exception raised while dispatching, and reports false for the
         * transaction.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = false;
            try {
                result = super.onTransact(code, data, reply, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void disableFloatWindow(boolean disable) throws RemoteException {

        }

    }

    @Override
    public void onMessageReceived(RealTimeMessage msg) {
        // Messages that arrive while isConnected is false are dropped; otherwise the payload goes
        // to the game with the sender's uid.
        if (isConnected) {
            try {
                mDataReceiveService.sendMessage(msg.getMessageData(),
                        msg.getRkUid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReady() {
        System.out.println("//////////////////onReady/0000000///////////////////");
        if (isConnected) {
            try {
                // Holds 628 in its first four bytes (big-endian) and zeros after that, matching
                // what sendMyScore intercepts; it is sent to the game with the local player's uid.
                ByteBuffer failTime = ByteBuffer.allocate(32);
                failTime.putInt(628);

                System.out.println("//////////////////onReady////////////////////");

                mDataReceiveService.sendMessage(failTime.array(), DataCenter.getDataCenter().getRKUid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing needReconnect makes a pending heartbeat tick exit without rebinding.
        needReconnect = false;
        isConnected = false;
        XLog.d("////////////BattleClientService被销毁//////////");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        XLog.d("////////////BattleClientService onLowMemory//////////");

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        XLog.d("////////////BattleClientService onRebind//////////");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        XLog.d("//////////// BattleClientService onUnbind//////////");
        // Once the game unbinds, later remote calls guarded by isConnected are skipped.
        isConnected = false;
        return super.onUnbind(intent);
    }
}
