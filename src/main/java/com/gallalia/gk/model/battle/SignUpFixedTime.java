package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Carries one int, timeLeft, on top of the GacRestObject fields.
 */
public interface SignUpFixedTime extends GacRestObject {
	public abstract int getTimeLeft();

	public abstract void setTimeLeft(int timeLeft);
}
