/*
 * When read through GacObject.Factory, each getter reads the snake_case form of its name, so
 * getAddGameIq reads add_game_iq, and getWin also takes 1 or "true" as true.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

/**
 * Reply of private_room.get_result. Each battle_log entry is "label,a,b,1|0".
 */
public interface PrivateRoomResult extends GacRestObject {
	public boolean getWin();

	public String getResult();

	public int getAddBcoin();

	public int getAddExp();

	public int getAddGameIq();

	public String getBattleDesc();

	public GacObjectList<String> getBattleLog();

	public GacObjectList<RewardInfo> getRewardInfo();

	public String getResultTips();
}
