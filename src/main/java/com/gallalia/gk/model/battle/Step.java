package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * A named entry with an inning number; SignUp lists these as its progress info.
 */
public interface Step extends GacRestObject{

	public abstract String getName();

	public abstract void setName(String name);

	public abstract int getInning();

	public abstract void setInning(int inning);

}
