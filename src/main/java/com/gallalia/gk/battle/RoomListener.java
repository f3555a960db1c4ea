/*
 * Bridges room callbacks to the app-wide notification system: each callback wraps its argument in
 * a NotificationItem with a matching type constant and posts it to the default NotificationCenter.
 * Callbacks that receive a Room first record it as the current room in the BattleData singleton,
 * so code reading BattleData sees the new room. Peer join and leave also update BattleData's
 * opponent-left flag, while onLeftRoom and onRoomCreateFailed only post their string.
 */
package com.gallalia.gk.battle;

import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.battle.listener.RoomStatusUpdateListener;
import com.gallalia.gk.battle.listener.RoomUpdateListener;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.Room;

import java.util.List;

/**
 * 房间状态监听
 */
public class RoomListener implements RoomStatusUpdateListener, RoomUpdateListener {


    @Override
    public void onLeftRoom(String roomId) {
        NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONLEFTROOM, roomId);
        NotificationCenter.defaultCenter().postNotification(item);
    }

    @Override
    public void onRoomFull(Room room) {
        BattleData.getInstance().setCurrentRoom(room);
        NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONROOMFULL, room);
        NotificationCenter.defaultCenter().postNotification(item);
    }

    @Override
    public void onRoomCreated(Room room) {
        BattleData.getInstance().setCurrentRoom(room);
        NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONROOMCREATE, room);
        NotificationCenter.defaultCenter().postNotification(item);
    }

    @Override
    public void onRoomCreateFailed(String cause) {
        NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONROOMCREATEFAILED, cause);
        NotificationCenter.defaultCenter().postNotification(item);
    }

    @Override
    public void onPeerJoined(Room room, List<Participant> participants) {
        BattleData.getInstance().setCurrentRoom(room);
        // Room and participant list travel together as one RoomUpdate because a NotificationItem
        // carries a single payload object.
        RoomUpdate roomUpdate = new RoomUpdate(room, participants);
        NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONPEERJOINED, roomUpdate);
        NotificationCenter.defaultCenter().postNotification(item);
        BattleData.getInstance().setOpponentLeft(false);
    }

    @Override
    public void onPeerLeft(Room room, List<Participant> participants) {
        BattleData.getInstance().setCurrentRoom(room);
        RoomUpdate roomUpdate = new RoomUpdate(room, participants);
        NotificationItem item = new NotificationItem(NotificationItem.TYPE_ROOM_ONPEERLEFT, roomUpdate);
        NotificationCenter.defaultCenter().postNotification(item);
        BattleData.getInstance().setOpponentLeft(true);
        // Match type 2 is excluded; for other types, once BattleCenter reports the battle started,
        // the stored opponent is appended back into the room's participant list after the
        // notification is posted, so the room keeps listing the departed opponent.
        if (BattleData.getInstance().getCurrentMatch().getMatchType() != 2 && BattleCenter.isBattleStarted) {
            room.getParticipants().add(BattleData.getInstance().getOponent());
        }
    }


    /**
     * Notification payload for peer join and leave, pairing the updated Room with the participants
     * the callback reported.
     */
    public static final class RoomUpdate {
        private Room room;
        private List<Participant> participants;

        public RoomUpdate(Room room, List<Participant> participants) {
            this.room = room;
            this.participants = participants;
        }

        public Room getRoom() {
            return room;
        }

        public void setRoom(Room room) {
            this.room = room;
        }

        public List<Participant> getParticipants() {
            return participants;
        }

        public void setParticipants(List<Participant> participants) {
            this.participants = participants;
        }
    }
}
