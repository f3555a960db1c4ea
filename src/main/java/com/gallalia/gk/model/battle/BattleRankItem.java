/*
 * Holds one entry of a battle ranking list as getter and setter pairs on a GacRestObject.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface BattleRankItem extends GacRestObject {

	public abstract int getRank();

	public abstract void setRank(int rank);

	public abstract String getRkUid();

	public abstract void setRkUid(String rkUid);

	public abstract String getNickname();

	public abstract void setNickname(String nickname);

	/**
	 * The match score is a String, not a number, so callers convert it before comparing or adding
	 * scores.
	 */
	public abstract String getMatchScore();

	public abstract void setMatchScore(String matchScore);

}
