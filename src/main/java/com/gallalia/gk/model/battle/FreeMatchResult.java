package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

/**
 * Free match result. bcoinRequired is the bcoin amount involved. bcoinStatus, per its note, is 0
 * when the user's bcoin suffices and 1 when it falls short. bcoinStatus is the only field with no
 * setter. opponentInfo reuses OpponentInfo, and switchCompetitionSystemId is a String id.
 * remainContinuousBattleNum and preHighestWinNum are int counters. win is a primitive boolean, so
 * callers never get null from getWin.
 */
public interface FreeMatchResult extends GacRestObject {

	/**
	 * Return true if win
	 * 
	 * @return the win
	 */
	public abstract boolean getWin();

	/**
	 * Return true if win
	 * 
	 * @param win
	 *            the win to set
	 */
	public abstract void setWin(boolean win);

	/**
	 * @return the result
	 */
	public abstract String getResult();

	/**
	 * @param result
	 *            the result to set
	 */
	public abstract void setResult(String result);

	/**
	 * @return the addExp
	 */
	public abstract int getAddExp();

	/**
	 * @param addExp
	 *            the addExp to set
	 */
	public abstract void setAddExp(int addExp);

	/**
	 * @return the addBcoin
	 */
	public abstract int getAddBcoin();

	/**
	 * @param addBcoin
	 *            the addBcoin to set
	 */
	public abstract void setAddBcoin(int addBcoin);

	/**
	 * @return the addGameIq
	 */
	public abstract int getAddGameIq();

	/**
	 * @param addGameIq
	 *            the addGameIq to set
	 */
	public abstract void setAddGameIq(int addGameIq);

	/**
	 * @return the resultTips
	 */
	public abstract String getResultTips();

	/**
	 * @param resultTips
	 *            the resultTips to set
	 */
	public abstract void setResultTips(String resultTips);

	/**
	 * @return the rewardMsgTips
	 */
	public abstract String getRewardMsgTips();

	/**
	 * @param rewardMsgTips
	 *            the rewardMsgTips to set
	 */
	public abstract void setRewardMsgTips(String rewardMsgTips);

	/**
	 * @return the rewardInfo
	 */
	public abstract GacObjectList<RewardInfo> getRewardInfo();

	/**
	 * rewardInfo
	 * 
	 * @param rewardInfo
	 *            the rewardInfo to set
	 */
	public abstract void setRewardInfo(GacObjectList<RewardInfo> rewardInfo);

	/**
	 * @return the taskDesc
	 */
	public abstract String getTaskDesc();

	/**
	 * @param taskDesc
	 *            the taskDesc to set
	 */
	public abstract void setTaskDesc(String taskDesc);

	/**
	 * @return the bcoinRequired
	 */
	public abstract int getBcoinRequired();
	
	/**
	 * 用户的牛币数量状态,0代表购买的满足，1代表牛币不足
	 */
	public abstract int getBcoinStatus();
	
	/**
	 * @param bcoinRequired
	 *            the bcoinRequired to set
	 */
	public abstract void setBcoinRequired(int bcoinRequired);

	/**
	 * @return the opponentInfo
	 */
	public abstract OpponentInfo getOpponentInfo();

	/**
	 * @param opponentInfo
	 *            the opponentInfo to set
	 */
	public abstract void setOpponentInfo(OpponentInfo opponentInfo);

	/**
	 * @return the switchCompetitionSystemId
	 */
	public abstract String getSwitchCompetitionSystemId();

	/**
	 * @param switchCompetitionSystemId
	 *            the switchCompetitionSystemId to set
	 */
	public abstract void setSwitchCompetitionSystemId(
			String switchCompetitionSystemId);

	/**
	 * @return the remainContinuousBattleNum
	 */
	public abstract int getRemainContinuousBattleNum();

	/**
	 * @param remainContinuousBattleNum
	 *            the remainContinuousBattleNum to set
	 */
	public abstract void setRemainContinuousBattleNum(
			int remainContinuousBattleNum);

	/**
	 * @return the preHighestWinNum
	 */
	public abstract int getPreHighestWinNum();

	/**
	 * @param preHighestWinNum
	 *            the preHighestWinNum to set
	 */
	public abstract void setPreHighestWinNum(int preHighestWinNum);

}
