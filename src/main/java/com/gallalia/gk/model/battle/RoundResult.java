package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Summarises a round: player count, remaining time, match rank, totleBargain, result tips, a
 * promotion flag with its promotionRull text, and the count of unfinished battles.
 */
public interface RoundResult extends GacRestObject {

	public abstract int getMatchPlayerNum();

	public abstract void setMatchPlayerNum(int matchPlayerNum);

	public abstract int getRemainTime();

	public abstract void setRemainTime(int remainTime);

	public abstract int getMatchRank();

	public abstract void setMatchRank(int matchRank);

	public abstract int getTotleBargain();

	public abstract void setTotleBargain(int totleBargain);

	public abstract String getResultTips();

	public abstract void setResultTips(String resultTips);

	/**
	 * promotion is a plain boolean. The text kept in promotionRull is a separate field and is not
	 * derived from it.
	 */
	public abstract boolean getPromotion();

	public abstract void setPromotion(boolean promotion);

	public abstract String getPromotionRull();

	public abstract void setPromotionRull(String promotionRull);

	public abstract int getUnfinishBattleNum();

	public abstract void setUnfinishBattleNum(int unfinishBattleNum);

}
