/*
 * Describes one row of an activity ranking as getter and setter pairs, with the msg, ret and
 * serverTime accessors inherited from GacRestObject.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface ActivityRank extends GacRestObject {

	public abstract int getRank();

	public abstract void setRank(int rank);

	public abstract String getRkUid();

	public abstract void setRkUid(String rkUid);

	public abstract String getNickname();

	public abstract void setNickname(String nickname);

	public abstract int getScore();

	public abstract void setScore(int score);
	
	public abstract int getHighestWinNum();

	public abstract void setHightestWinNum(int hightestWinNum);
	
}
