package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * Reports how many have signed up, whether the match has started, and a cancel tip text.
 */
public interface SignUpNum extends GacRestObject{

	public abstract int getSignUpNum();

	public abstract void setSignUpNum(int signUpNum);

	public abstract boolean getStarted();

	public abstract void setStarted(boolean started);
	
	public abstract String getCancelTip();

	public abstract void setCancelTip(String cancelTip);
	

}
