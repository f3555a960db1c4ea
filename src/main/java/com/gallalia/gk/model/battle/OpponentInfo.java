/*
 * Holds the opposing player's figures as int and String pairs: game IQ, bcoin, level title and
 * exp, plus added exp, bcoin and game IQ. FreeMatchResult and NonFreeBattleResult both return it
 * from getOpponentInfo.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface OpponentInfo extends GacRestObject {

	public abstract int getGameIq();

	public abstract void setGameIq(int gameIq);

	public abstract int getBcoin();

	public abstract void setBcoin(int bcoin);

	public abstract String getGameLevelTitle();

	public abstract void setGameLevelTitle(String gameLevelTitle);

	public abstract int getAddExp();

	public abstract void setAddExp(int addExp);

	public abstract int getAddBcoin();

	public abstract void setAddBcoin(int addBcoin);

	public abstract int getExp();

	public abstract void setExp(int exp);

	public abstract int getAddGameIq();

	public abstract void setAddGameIq(int addGameIq);
}
