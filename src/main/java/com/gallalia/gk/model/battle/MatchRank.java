/*
 * Gives the player's rank and the player count in a match, plus the ranked rows as a GacObjectList
 * of MatchRankItem.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface MatchRank extends GacRestObject {

	public abstract int getMatchRank();

	public abstract void setMatchRank(int matchRank);

	public abstract int getMatchPlayerNum();

	public abstract void setMatchPlayerNum(int matchPlayerNum);

	/**
	 * Each row is a MatchRankItem, itself a GacRestObject.
	 */
	public abstract GacObjectList<MatchRankItem> getMatchRankList();

	public abstract void setMatchRankList(
			GacObjectList<MatchRankItem> matchRankList);

}
