package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Describes the outcome of a single compliance round as getter and setter pairs. It holds both
 * sides' IQ values, the result text, a boolean win flag, an int terminated value and both players'
 * record strings.
 */
public interface ComplianceSingleResult extends GacRestObject{

	public abstract int getMyIq();

	public abstract void setMyIq(int myIq);

	public abstract int getOpponentIq();

	public abstract void setOpponentIq(int opponentIq);

	public abstract String getResult();

	public abstract void setResult(String result);

	public abstract boolean getWin();

	public abstract void setWind(boolean win);

	public abstract int getTerminated();

	public abstract void setTerminated(int terminated);

	public abstract String getMyRecord();

	public abstract void setMyRecord(String myRecord);

	public abstract String getOpponentRecord();

	public abstract void setOpponentRecord(String opponentRecord);

}
