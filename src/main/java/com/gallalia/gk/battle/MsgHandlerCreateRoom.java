/*
 * Handles the server's reply to a create-room request. A zero "rc" records the local player's
 * participant with its seat, builds the current room holding only that participant, and stores it
 * on the shared BattleHelper. Any other code passes the server's "msg" to the failure callback.
 * Both outcomes reach the room update listener through the helper's handler.
 */
package com.gallalia.gk.battle;

import com.gallalia.gk.battle.listener.RoomUpdateListener;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.Room;
import com.gallalia.gk.battle.model.SysMessageHandler;
import com.gallalia.gk.battle.tools.XLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandlerCreateRoom extends SysMessageHandler {
	private final String TAG = "typ";

	public MsgHandlerCreateRoom(String subCmd, BattleHelper battleHelper) {
		super(subCmd, battleHelper);

	}

	@Override
	public void handleMessage(JSONObject jsonMessage) throws JSONException {
		XLog.i(TAG, "=============================================处理创建room的消息!");

		// "rc" is read as an int, so only zero selects the success branch.
		int status = jsonMessage.getInt("rc");
		if (status == 0) {
			JSONObject data = jsonMessage.getJSONObject("data");

			// 设置当前participant
			battleHelper.participant_myself = new Participant(
					battleHelper.player_myself, data.getString("seat_id"));
			// 生成当前room
			Room room = parseRoomJson(data);
			// The stored room is the one later update messages edit in place, while the listener
			// is given a clone.
			battleHelper.current_room = room;
			notifySuccess(room.clone());

		} else {
			notifyFailed(jsonMessage.getString("msg"));
		}

	}

	/**
	 * 解析房间详细信息
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private Room parseRoomJson(JSONObject data) throws JSONException {
		Room room = new Room();
		room.setRoomId(data.getString("roomid"));
		// The seat count comes from the local room config rather than the reply, and the update
		// handler compares the participant count against it to detect a full room.
		room.setSeat_num(battleHelper.roomConfig.getRoomSeatNum());
		room.setCreatorId(data.getString("owner"));
		// 参与者
		ArrayList<Participant> room_participants = new ArrayList<Participant>();
		// Needs participant_myself set first, which handleMessage does just before this call.
		room_participants.add(battleHelper.participant_myself.clone());
		room.setParticipants(room_participants);
		return room;
	}

	/**
	 * 通知房间创建失败
	 */
	private void notifyFailed(final String cause) {
		XLog.i(TAG, "=============================================创建房间失败!");
		final RoomUpdateListener listener = battleHelper.roomConfig
				.getRoomUpdateListener();
		// The listener is read before posting, and a null one is skipped on the handler's thread.
		battleHelper.handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onRoomCreateFailed(cause);
				}
			}
		});
	}

	/**
	 * 通知房间创建成功
	 */
	private void notifySuccess(final Room room) {
		XLog.i(TAG, "=============================================创建房间成功!");

		final RoomUpdateListener listener = battleHelper.roomConfig
				.getRoomUpdateListener();
		battleHelper.handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onRoomCreated(room);
				}
			}
		});

	}
}
