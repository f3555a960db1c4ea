/*
 * Identifies a seated player by seat id, rkUid, nickname and avatar. MatchingPair returns it from
 * getParticipant.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface Participant extends GacRestObject{

	public abstract int getSeatId();

	public abstract void setSeatId(int seatId);
	
	public abstract String getRkUid();

	public abstract void setRkUid(String rkUid);

	public abstract String getNickname();

	public abstract void setNickname(String nickname);

	public abstract String getAvatar();

	public abstract void setAvatar(String avatar);

}
