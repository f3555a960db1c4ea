package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Reply of private_room.create_room_id: the reserved room id.
 */
public interface PrivateRoomInfo extends GacRestObject {
	public String getRoomId();
}
