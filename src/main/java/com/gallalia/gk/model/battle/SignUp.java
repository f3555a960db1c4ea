package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.match.Match;

/**
 * Describes a match sign-up reply: the match id and a Match object, reward strings, a socket IP
 * and port, progress steps, icon and reward texts, a battle player count and an activity-match
 * flag.
 */
public interface SignUp extends GacRestObject {

	public abstract String getMatchId();

	public abstract void setMatchId(String matchId);

	public abstract Match getMatchInfo();

	public abstract void setMatchInfo(Match matchInfo);

	public abstract GacObjectList<String> getMatchReward();

	public abstract void setMatchReward(GacObjectList<String> matchReward);

	/**
	 * The socket port is an int and the IP a String, kept as two separate fields that together
	 * address one socket.
	 */
	public abstract int getSocketPort();

	public abstract void setSocketPort(int socketPort);

	public abstract String getSocketIp();

	public abstract void setSocketIp(String socketIp);

	/**
	 * Progress is a GacObjectList of Step entries, each giving a name and an inning.
	 */
	public abstract GacObjectList<Step> getProgressInfo();

	public abstract void setProgressInfo(GacObjectList<Step> progressInfo);

	public abstract String getIconDesc();

	public abstract void setIconDesc(String iconDesc);

	public abstract int getIconType();

	public abstract void setIconType(int iconType);

	public abstract String getRewardExtDesc();

	public abstract void setRewardExtDesc(String rewardExtDesc);

	public abstract int getBattlePlayerNum();

	public abstract void setBattlePlayerNum(int battlePlayerNum);

	public abstract boolean getIsActivityMatch();
	
	public abstract void setIsActivityMatch(boolean isActivityMatch);
	
}
