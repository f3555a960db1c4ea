package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Holds an int demand number and a game task description text.
 */
public interface StartBattle extends GacRestObject{

	public abstract int getDemandNum();

	public abstract void setDemandNum(int demandNum);

	public abstract String getGameTaskDesc();

	public abstract void setGameTaskDesc(String gameTaskDesc);

}
