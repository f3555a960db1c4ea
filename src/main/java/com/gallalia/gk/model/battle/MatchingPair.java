/*
 * Describes a pairing within a match: its step, round and inning position, battle id, score and
 * round description texts, a seat number and the paired Participant.
 */
package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

public interface MatchingPair extends GacRestObject{

	/**
	 * Step, round and inning are the same three ints that MatchStatus holds, so a pairing can be
	 * copied into one with reSet(step, round, inning).
	 */
	public abstract int getStep();

	public abstract void setStep(int step);

	public abstract int getRound();

	public abstract void setRound(int round);

	public abstract int getInning();

	public abstract void setInning(int inning);

	public abstract String getBattleId();

	public abstract void setBattleId(String battleId);

	public abstract String getScoreDesc();

	public abstract void setScoreDesc(String scoreDesc);

	public abstract String getRoundDesc();

	public abstract void setRoundDesc(String roundDesc);
	
	public abstract int getSeatNum();
	
	public abstract void setSeatNum(int seatNum);
	
	public abstract Participant getParticipant();
	
	public abstract void setParticipant(Participant participant);
}
