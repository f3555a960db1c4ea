/*
 * Fabricates server messages locally: login and battleEnd each build a fixed JSON string, wrap it
 * with ProtocolObject.generateByteBuffer under the given appid, and offer the buffer to the
 * SocketCenter's received-message queue for whatever consumes that queue.
 */
package com.gallalia.gk.battle;

import com.gallalia.gk.battle.model.ProtocolObject;
import com.gallalia.gk.io.socket.SocketCenter;

import java.nio.ByteBuffer;

public class Robot {

    public static void login(SocketCenter socketCenter, String appid) {
        String login_msg = "{\"data\": {}, \"action\": \"login\", \"rc\": 0}";
       ByteBuffer buffer = ProtocolObject.generateByteBuffer(login_msg.getBytes(), "1", null, 0, "1", appid, new byte[5]);
       socketCenter.getReceivedMsgQueue().offer(buffer);
    }

    public static void battleEnd(SocketCenter socketCenter, String appid) {
        // The ts field is a fixed literal, not the current time.
        String login_msg = "{\"rc\":0,\"action\": \"battleend\", \"ts\": 1372848235, \"data\": {}}";
        ByteBuffer buffer = ProtocolObject.generateByteBuffer(login_msg.getBytes(), "1", null, 0, "1", appid, new byte[5]);
        socketCenter.getReceivedMsgQueue().offer(buffer);
    }
}
