/*
 * Runs the receive loop that BattleHelper starts once the link is connected. It blocks on the
 * SocketCenter queue, decodes each packet with ProtocolObject and dispatches it by message type.
 * Type 0 carries system JSON: a successful getready reply cancels the ready timeout and calls
 * onReady on the handler thread, and other actions go to the matching handler among login,
 * roomcreate and roomupdate. Every other type is user data, which is wrapped with the sender's
 * user id, looked up in the current room, and posted to onMessageReceived.
 */
package com.gallalia.gk.battle;

import com.gallalia.gk.battle.listener.MessageReceivedListener;
import com.gallalia.gk.battle.model.ProtocolObject;
import com.gallalia.gk.battle.model.RealTimeMessage;
import com.gallalia.gk.battle.model.SysMessageHandler;
import com.gallalia.gk.battle.tools.XLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收过程处理
 */
public class ReceiveThread extends Thread {
    private final String TAG = "typ";

    private ArrayList<SysMessageHandler> msgHandlers = new ArrayList<SysMessageHandler>();

    private BattleHelper battleHelper;

    public ReceiveThread(BattleHelper battleHelper) {
        this.battleHelper = battleHelper;
        // Dispatch compares the action string exactly, and every handler whose action matches
        // runs.
        msgHandlers.add(new MsgHandlerLogin("login", battleHelper));
        msgHandlers.add(new MsgHandlerCreateRoom("roomcreate", battleHelper));
        msgHandlers.add(new MsgHandlerUpdateRoom("roomupdate", battleHelper));
    }

    @Override
    public void run() {
        // Loops for the life of the thread. An interrupt from take() ends the thread; any other
        // exception is logged and the next message is read.
        while (true) {
            try {
                ByteBuffer msg = battleHelper.socketCenter.getReceivedMsgQueue().take();
                ProtocolObject protocolObject = ProtocolObject.createFromByteBuffer(msg);
                int msg_type = protocolObject.getMsg_type();
                if (msg_type == 0) {
                    handleSysMsg(new String(protocolObject.getData(), "UTF-8"));
                } else {
                    // The sender's seat id is mapped to a user through current_room; any exception
                    // thrown along the way is caught below and the packet is skipped.
                    RealTimeMessage realTimeMessage = new RealTimeMessage(battleHelper.current_room.getParticipantBySeatID(protocolObject.getSender()).getRkUid(),
                            protocolObject.getData());
                    handleUserMsg(realTimeMessage);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                XLog.i(TAG, "=============================================读取/解析系统消息体json数据出错!");
                e.printStackTrace();
            }
        }
    }

    private void handleSysMsg(String sys_msg) throws JSONException {
        JSONObject sys_data = new JSONObject(sys_msg);
        // getString throws JSONException when action is missing; the exception reaches run, which
        // logs it and keeps reading.
        String aciton = sys_data.getString("action");
        //对战准备消息需要额外判断
        if (isReadyMsg(sys_msg)) {
            //主线程
            battleHelper.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removed on the handler thread; if the timeout has already run, both
                    // onReadyTimeOut and onReady are delivered.
                    battleHelper.handler.removeCallbacks(battleHelper.readyTimeOut);
                if (battleHelper.messageReceivedListener != null) {
                        battleHelper.messageReceivedListener.onReady();
                    }
                }
            });
        } else {
            // A getready reply with a non-zero rc matches no handler here, so it is ignored and
            // the pending timeout still fires.
            for (SysMessageHandler handler : msgHandlers) {
                if (handler.getAction().equals(aciton)) {
                    // Handlers run on this receive thread, not on the handler thread.
                    handler.handleMessage(sys_data);
                }
            }
        }
    }

    private void handleUserMsg(RealTimeMessage realTimeMessage) {
        //主线程
        final RealTimeMessage realTimeMessage1 = realTimeMessage;
        // The message is copied into a final local above so that this anonymous Runnable can
        // capture it.
        battleHelper.handler.post(new Runnable() {
            @Override
            public void run() {
                MessageReceivedListener listener = battleHelper.messageReceivedListener;
                if (listener != null) {
                    battleHelper.messageReceivedListener.onMessageReceived(realTimeMessage1);
                }
            }
        });
    }

    private boolean isReadyMsg(String msg) {
        try {
            JSONObject data = new JSONObject(msg);
            // Only action "getready" with rc 0 counts as ready; JSON that cannot be parsed returns
            // false.
            if (data.has("rc") && data.has("action")) {
                if (data.getString("action").equals("getready")) {
                    if (data.getInt("rc") == 0) {
                        return true;
                    }
                }
            }
        } catch (JSONException ignore) {
        }
        return false;
    }
}
