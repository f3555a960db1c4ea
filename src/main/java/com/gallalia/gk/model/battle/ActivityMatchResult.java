/*
 * Declares the getter and setter pairs for one activity match reply. As a GacRestObject it also
 * carries msg, ret and serverTime. Counters are int or long depending on the field. The two list
 * fields hold GacObjectList values of RewardInfo and ActivityRank, which are themselves
 * GacRestObject types.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface ActivityMatchResult extends GacRestObject {

	public abstract boolean getWin();

	public abstract void setWin(boolean win);

	public abstract String getResult();

	public abstract void setResult(String result);

	public abstract int getAddExp();

	public abstract void setAddExp(int addExp);

	public abstract int getAddBcoin();

	public abstract void setAddBcoin(int addBcoin);

	public abstract int getAddGameIq();

	public abstract void setAddGameIq(int addGameIq);

	public abstract String getResultTips();

	public abstract void setResultTips(String resultTips);

	public abstract String getRewardMsgTips();

	public abstract void setRewardMsgTips(String rewardMsgTips);

	public abstract String getTaskDesc();

	public abstract void setTaskDesc(String taskDesc);

	/**
	 * Each element is a RewardInfo, so it has its own msg, ret and serverTime accessors.
	 */
	public abstract GacObjectList<RewardInfo> getRewardInfo();

	public abstract void setRewardInfo(GacObjectList<RewardInfo> rewardInfo);

	public abstract String getResultDesc();

	public abstract void setResultDesc(String resultDesc);

	/**
	 * The player's rank and the player count are long here, while ActivityRank stores each row's
	 * rank as an int.
	 */
	public abstract long getMyRank();

	public abstract void setMyRank(long myRank);

	public abstract long getPlayersNum();

	public abstract void setPlayersNum(long playersNum);

	/**
	 * Each entry is an ActivityRank, whose score is an int even though this type's totalScore and
	 * addScore are long.
	 */
	public abstract GacObjectList<ActivityRank> getActivityRank();

	public abstract void setActivityRank(GacObjectList<ActivityRank> activityRank);
	
	public abstract long getLeftTime();
	
	public abstract void setLeftTime(long leftTime);

	public abstract long getTotalScore();
	
	public abstract void setTotalScore(long totalScore);
	
	public abstract long getAddScore();
	
	public abstract void setAddScore(long addScore);
	
	public abstract int getBcoinRequired();
	
	public abstract void setBcoinRequired(int bcoinRequired);
	
	public abstract long getThresholdTime();
	
	public abstract void setThresholdTime(long thresholdTime);
	
	public abstract long getContinuousBattleWinNum();

	public abstract void setContinuousBattleWinNum(long continuousBattleWinNum);
}
