/*
 * REST result that carries two separate GameInfo lists: the general game list and the user's own
 * game list.
 */
package com.gallalia.gk.model.game;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface GamesResult extends GacRestObject {
	public GacObjectList<GameInfo> getGameList();
	public void setGameList(GacObjectList<GameInfo> list);
	
	/**
	 * Uses the same GameInfo element type as getGameList, so one entry class serves both lists.
	 */
	public GacObjectList<GameInfo> getMyGameList();
	public void setMyGameList(GacObjectList<GameInfo> list);
}
