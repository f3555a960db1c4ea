package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

/**
 * Holds a match rank and a GacObjectList of reward Strings on top of the GacRestObject fields.
 */
public interface SignOut extends GacRestObject{

	public abstract int getMatchRank();

	public abstract void setMatchRank(int matchRank);

	public abstract GacObjectList<String> getReward();

	public abstract void setReward(GacObjectList<String> reward);
	
	
	
	
}
