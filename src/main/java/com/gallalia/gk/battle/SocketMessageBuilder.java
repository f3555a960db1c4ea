package com.gallalia.gk.battle;

import com.gallalia.gk.battle.model.Player;
import com.gallalia.gk.battle.tools.GKTools;

import java.util.Date;

public class SocketMessageBuilder {

    /**
     * Values are concatenated directly into the JSON, the nickname with its quotes and backslashes
     * escaped. A null avatar becomes "", while a null nickname or uid becomes the text "null". Only
     * this message passes through GKTools.stringEscape.
     */
    public static String createLoginMsg(Player player, String match_id) {
        String loginMsg = "{\"action\":\"login\",\"ts\":" + new Date().getTime() + ", \"data\":{\"nickname\":\"" + String.valueOf(player.getNickname()).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" +
                ",\"avatar\":\"" + (player.getAvatar() == null ? "" :  player.getAvatar())  + "\",\"rk_uid\":\"" + player.getRkUid() + "\",\"match_id\": \"" + match_id + "\"}}";

        return GKTools.stringEscape(loginMsg);
    }

    /**
     * A null room_id is sent as an empty battle_id. seat_num is written as a number without
     * quotes.
     */
    public static String createRoomCreateMsg(int seat_num, String match_id, String room_id, String battle_version) {
        String roomCreateMsg = "{\"action\":\"roomcreate\",\"ts\":" + new Date().getTime() + ", \"data\":{\"seat_num\":" + seat_num + ", \"match_id\":\""+ match_id +"\"" +
                ",\"battle_id\":" + "\"" + (room_id == null ? "" : room_id) + "\",\"battle_version\":\"" + battle_version +  "\"}}";

        return roomCreateMsg;
    }

    /**
     * ts is in milliseconds from Date.getTime(). A null room_id is written as the text "null".
     */
    public static String createReadyMsg(String room_id) {
        String readyMsg = "{\"action\":\"getready\",\"ts\":" + new Date().getTime() + ", \"data\":{\"roomid\":\"" + room_id + "\"}}";

        return readyMsg;
    }

}
