/*
 * One player's row in a non-free battle result: rank, rkUid, nickname, bargain, exp and
 * accuBargain, with the GacRestObject fields inherited.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface NonFreeBattleResultItem extends GacRestObject{

	public abstract int getRank();

	public abstract void setRank(int rank);

	public abstract String getRkUid();

	public abstract void setRkUid(String rkUid);

	public abstract String getNickname();

	public abstract void setNickname(String nickname);

	public abstract int getBargain();

	public abstract void setBargain(int bargain);

	public abstract int getExp();

	public abstract void setExp(int exp);
	
	/**
	 * The accumulated bargain is stored apart from the per-battle bargain above.
	 */
	public abstract int getAccuBargain();

	public abstract void setAccuBargain(int accuBargain);
}
