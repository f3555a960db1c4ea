package com.gallalia.gk.model.battle;

/**
 * Mutable match position made of step, round and inning. This is the same triple that MatchingPair
 * and NonFreeBattleResult report.
 */
public class MatchStatus {
	
	private int step;
	private int round;
	private int inning;
	
	public MatchStatus(int step, int round, int inning){
		this.step = step;
		this.round = round;
		this.inning = inning;
	}
	
	/**
	 * All three fields stay 0 until set.
	 */
	public MatchStatus(){
	}
	
	/**
	 * Sets all three together, the same as the three-argument constructor, so one instance can be
	 * reused.
	 */
	public void reSet(int step, int round, int inning){
		this.step = step;
		this.round = round;
		this.inning = inning;
	}

	/**
	 * @return the step
	 */
	public int getStep() {
		return step;
	}

	/**
	 * @param step the step to set
	 */
	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * @return the round
	 */
	public int getRound() {
		return round;
	}

	/**
	 * @param round the round to set
	 */
	public void setRound(int round) {
		this.round = round;
	}

	/**
	 * @return the inning
	 */
	public int getInning() {
		return inning;
	}

	/**
	 * @param inning the inning to set
	 */
	public void setInning(int inning) {
		this.inning = inning;
	}
	
	

}
