/*
 * Describes the final rewards and standing of a non-free match. It holds exp, gold, score, bcoin
 * and masterScore; the match rank out of matchPlayerNum; a GacObjectList of RewardInfo; and single
 * reward icon, reward name and order id strings.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface NonFreeMatchResult extends GacRestObject {

	public abstract int getExp();

	public abstract void setExp(int exp);

	public abstract int getGold();

	public abstract void setGold(int gold);

	public abstract int getScore();

	public abstract void setScore(int score);

	public abstract int getBcoin();

	public abstract void setBcoin(int bcoin);

	public abstract int getMatchRank();

	public abstract void setMatchRank(int matchRank);

	public abstract int getMatchPlayerNum();

	public abstract void setMatchPlayerNum(int matchPlayerNum);

	public abstract int getMasterScore();

	public abstract void setMasterScore(int masterScore);

	/**
	 * The RewardInfo list and the single rewardIcon and rewardName fields below are separate
	 * accessors.
	 */
	public abstract GacObjectList<RewardInfo> getRewardInfo();

	public abstract void setRewardInfo(GacObjectList<RewardInfo> rewardInfo);

	public abstract String getRewardIcon();

	public abstract void setRewardIcon(String rewardIcon);

	public abstract String getRewardName();

	public abstract void setRewardName(String rewardName);

	public abstract String getOrderId();

	public abstract void setOrderId(String orderId);
}
