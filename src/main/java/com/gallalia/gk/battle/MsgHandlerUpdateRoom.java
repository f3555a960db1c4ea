/*
 * Applies a server room-update message to the shared current room kept on BattleHelper. Once the
 * message names the same room id, it removes the participants listed by seat id under
 * "leavepeers". It then adds those described under "joinpeers", editing the live participant list
 * in place. Each non-empty batch posts a callback with a room clone and the affected participants,
 * and a join that brings the participant count to the seat count also reports the room as full.
 * The current room must already be set by the create-room handler.
 */
package com.gallalia.gk.battle;

import android.net.Uri;

import com.gallalia.gk.battle.listener.RoomStatusUpdateListener;
import com.gallalia.gk.battle.listener.RoomUpdateListener;
import com.gallalia.gk.battle.model.Participant;
import com.gallalia.gk.battle.model.Room;
import com.gallalia.gk.battle.model.SysMessageHandler;
import com.gallalia.gk.battle.tools.XLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理房间状态改变的消息
 */
public class MsgHandlerUpdateRoom extends SysMessageHandler {
	private final String TAG = "typ";

	public MsgHandlerUpdateRoom(String subCmd, BattleHelper battleHelper) {
		super(subCmd, battleHelper);

	}

	@Override
	public void handleMessage(JSONObject jsonMessage) throws JSONException {
		XLog.i(TAG, "=============================================处理room状态变化的消息!");

		// "data" and its "roomid" are required, and a mismatched id drops the whole message before
		// any local change.
		JSONObject data = jsonMessage.getJSONObject("data");
		// 看两次房间号是否一致
		if (!battleHelper.current_room.getRoomId().equals(data.get("roomid"))) {
			XLog.i(TAG, "=============================================对战服务器消息发送错误:创建房间和更新房间的roomid不一致!");
			return;
		}

		// 先处理离开peer的消息
		handleLeavePeerJson(data);
		// 再处理新加入peer的消息
		handleJoinPeerJson(data);
		XLog.i(TAG, "=============================================处理room状态变化的消息完成!");
	}

	/**
	 * 处理加入peer的json数据
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void handleJoinPeerJson(JSONObject data) throws JSONException {

		JSONArray join_peers = data.getJSONArray("joinpeers");
		// 先判断joinpeers是否存在
		if (join_peers != null && join_peers.length() != 0) {
			// Clones go into the list handed to the listener, while the originals are added to the
			// live room.
			ArrayList<Participant> join_peer_list = new ArrayList<Participant>();

			// 准备加入房间的成员对象
			for (int i = 0; i < join_peers.length(); i++) {
				JSONObject join_peer_json = join_peers.getJSONObject(i);
				Participant newParticipant = new Participant();
				// The avatar text is turned into a Uri with Uri.parse, which does not validate it.
				newParticipant.setAvatar(Uri.parse(join_peer_json
						.getString("avatar")));
				newParticipant
						.setNickname(join_peer_json.getString("nickname"));
				newParticipant.setRkUid(join_peer_json.getString("rk_uid"));
				newParticipant.setSeat_id(join_peer_json.getString("seat_id"));
				join_peer_list.add(newParticipant.clone());
				// 修改本地的current_room数据
				battleHelper.current_room.getParticipants().add(newParticipant);
			}
			// 发送有participant加入房间消息
			notifyPeerJoined(battleHelper.current_room.clone(), join_peer_list);
			// Fullness is checked by equality after every joiner is added. For example, 4 seats
			// with 3 present plus 1 joiner gives 4 and fires onRoomFull.
			if (battleHelper.current_room.getParticipants().size() == battleHelper.current_room
					.getSeat_num()) {
				notifyRoomFull(battleHelper.current_room.clone());
			}
		}
	}

	/**
	 * 处理成员离开房间的消息
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void handleLeavePeerJson(JSONObject data) throws JSONException {
		// 解析leave peers
		JSONArray leave_peers = data.getJSONArray("leavepeers");
		// 先判断leave peers是否存在
		if (leave_peers != null && leave_peers.length() != 0) {
			// 生成本次的离开成员列表
			ArrayList<Participant> leave_peer_list = new ArrayList<Participant>();
			for (int i = 0; i < leave_peers.length(); i++) {
				// Leave entries are seat ids turned into text by concatenation, so a numeric entry
				// 2 matches seat "2".
				Participant leavePeer = battleHelper.current_room
						.getParticipantBySeatID((leave_peers.get(i) + ""));
				leave_peer_list.add(leavePeer);
				// 修改本地数据
				battleHelper.current_room.getParticipants().remove(leavePeer);
			}
			// 发送有participant离开房间消息
			notifyPeerLeft(battleHelper.current_room.clone(), leave_peer_list);
		}
	}

	/**
	 * 通知房间人满
	 */
	private void notifyRoomFull(final Room room) {
		// The full notice goes to the RoomUpdateListener, while join and leave notices go to the
		// RoomStatusUpdateListener.
		final RoomUpdateListener listener = battleHelper.roomConfig
				.getRoomUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRoomFull(room);
				}
			}
		});
	}

	/**
	 * 通知成员离开房间
	 * 
	 * @param room
	 *            房间对象
	 * @param participantIds
	 *            离开的成员
	 */
	private void notifyPeerLeft(final Room room,
			final List<Participant> participantIds) {
		// The room passed here is a clone taken after every leaver was removed, and the list holds
		// the participants looked up by seat.
		final RoomStatusUpdateListener listener = battleHelper.roomConfig
				.getRoomStatusUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPeerLeft(room, participantIds);
				}
			}
		});

	}

	/**
	 * 通知成员加入房间
	 * 
	 * @param room
	 *            房间对象
	 * @param participantIds
	 *            新加入的成员
	 */
	private void notifyPeerJoined(final Room room,
			final List<Participant> participantIds) {
		final RoomStatusUpdateListener listener = battleHelper.roomConfig
				.getRoomStatusUpdateListener();
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPeerJoined(room, participantIds);
				}
			}
		});

	}

}
