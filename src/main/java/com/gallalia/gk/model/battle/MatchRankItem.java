/*
 * Describes one ranked player in a match list: int rank and bargain, and String rkUid, nickname
 * and avatar, all as plain getter and setter pairs.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface MatchRankItem extends GacRestObject {

	public abstract int getRank();

	public abstract void setRank(int rank);

	public abstract int getBargain();

	public abstract void setBargain(int bargain);

	public abstract String getRkUid();

	public abstract void setRkUid(String rkUid);

	public abstract String getNickname();

	public abstract void setNickname(String nickname);

	public abstract String getAvatar();

	public abstract void setAvatar(String avatar);
}
