/*
 * Declares the final outcome of a compliance run: added experience, a rank and a GacObjectList of
 * RewardInfo entries, plus the inherited GacRestObject fields.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface ComplianceFinalResult extends GacRestObject {

	public abstract int getAddExp();

	public abstract void setAddExp(int addExp);

	public abstract GacObjectList<RewardInfo> getRewardInfo();

	public abstract void setRewardInfo(GacObjectList<RewardInfo> rewardInfo);

	public abstract int getRank();

	public abstract void setRank(int rank);

}
