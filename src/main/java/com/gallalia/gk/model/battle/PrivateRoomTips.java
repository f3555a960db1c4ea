package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Reply of private_room.index: the cost text shown on the create-room form.
 */
public interface PrivateRoomTips extends GacRestObject {
	public String getSpend();
}
