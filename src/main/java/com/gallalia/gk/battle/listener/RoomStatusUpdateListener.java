package com.gallalia.gk.battle.listener;

import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.Room;

import java.util.List;

/**
 * Room membership callbacks. Each one receives the room and the list of players who joined or
 * left.
 */
public interface RoomStatusUpdateListener {

    /**
     * 当有新的玩家进入房间的回调
     * @param mRoom 当前房间信息
     * @param mPlayers 进入房间的玩家列表
     */
	public void onPeerJoined(Room mRoom, List<Participant> mPlayers);

    /**
     * 当有玩家离开房间的回调
     * @param mRoom 当前房间信息
     * @param mPlayers 正在离开的玩家列表
     */
	public void onPeerLeft(Room mRoom, List<Participant> mPlayers);

}
