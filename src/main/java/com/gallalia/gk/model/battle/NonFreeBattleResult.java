/*
 * Describes the result of one battle in a non-free match as getter and setter pairs on a
 * GacRestObject. It covers the battle's step, round and inning position, the outcome texts, rank
 * and bargain counts, the opponent's OpponentInfo, and the nextBattle, pairUpdate and out values.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface NonFreeBattleResult extends GacRestObject {
	/**
	 * Three distinct status codes, 1, 2 and 3. As interface fields they are implicitly public,
	 * static and final, so callers can compare against them without an instance.
	 */
	public final static int BATTLE_STATUS_NEXT_BATTLE = 1;
	public final static int BATTLE_STATUS_NEXT_ROUND = 2;
	public final static int BATTLE_STATUS_FINISH = 3;

	public abstract boolean getWin();

	public abstract void setWin(boolean win);

	public abstract String getResult();

	public abstract void setResult(String result);

	public abstract int getStep();

	public abstract void setStep(int step);

	public abstract int getRound();

	public abstract void setRound(int round);

	public abstract int getInning();

	public abstract void setInning(int inning);

	public abstract String getResultTips();

	public abstract void setResultTips(String resultTips);

	public abstract String getRuleDesc();

	public abstract void setRuleDesc(String ruleDesc);

	public abstract int getRank();

	public abstract void setRank(int rank);

	/**
	 * accuBargain and bargain are separate int fields, so neither is derived from the other here.
	 */
	public abstract int getAccuBargain();

	public abstract void setAccuBargain(int accuBargain);

	public abstract int getMatchPlayerNum();

	public abstract void setMatchPlayerNum(int matchPlayerNum);

	public abstract OpponentInfo getOpponentInfo();

	public abstract void setOpponentInfo(OpponentInfo opponentInfo);

	public abstract int getBargain();

	public abstract void setBargain(int bargain);

	public abstract int getNextBattle();

	public abstract void setNextBattle(int nextBattle);

	public abstract boolean getPairUpdate();

	public abstract void setPairUpdate(boolean pairUpdate);

	/**
	 * currentOut and nextOut are separate ints, read as a current and a next value.
	 */
	public abstract int getCurrentOut();

	public abstract void setCurrentOut(int currentOut);

	public abstract int getNextOut();

	public abstract void setNextOut(int nextOut);
	
}
