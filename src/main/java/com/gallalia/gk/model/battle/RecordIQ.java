/*
 * Holds a player's record as int getter and setter pairs: game IQ, bargain, achivement and total
 * achivement, and counts of champion and non-champion results.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface RecordIQ extends GacRestObject {
	public abstract int getGameIq();

	public abstract void setGameIq(int gameIq);

	public abstract int getBargain();

	public abstract void setBargain(int bargain);

	public abstract int getAchivement();

	public abstract void setAchivement(int achivement);

	public abstract int getChampionNum();

	public abstract void setChampionNum(int championNum);

	public abstract int getNonChampionNum();

	public abstract void setNonChampionNum(int nonChampionNum);

	public abstract int getTotalAchivement();

	public abstract void setTotalAchivement(int totalAchivement);
}
