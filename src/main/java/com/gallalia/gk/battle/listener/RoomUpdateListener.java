/*
 * Callbacks reporting room creation, a full room and leaving a room, with error strings on
 * failure.
 */
package com.gallalia.gk.battle.listener;

import com.gallalia.gk.battle.model.Room;

/** 创建房间的回调函数 */
public interface RoomUpdateListener {

	public void onRoomCreated(Room mRoom);
	public void onRoomCreateFailed(String err);
	public void onRoomFull(Room mRoom);	/*房间满员的回调*/
	public void onLeftRoom(String err);	/*离开房间的回调*/

}
