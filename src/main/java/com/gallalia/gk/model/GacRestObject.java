package com.gallalia.gk.model;

/**
 * Fields every response model here shares: ret, msg and serverTime. serverTime is a double, so it
 * can hold fractions.
 */
public interface GacRestObject extends GacObject{

	public abstract String getMsg();

	/**
	 * @param msg
	 *            the msg to set
	 */
	public abstract void setMsg(String msg);

	/**
	 * @return the ret
	 */
	public abstract int getRet();

	/**
	 * @param ret
	 *            the ret to set
	 */
	public abstract void setRet(int ret);

	/**
	 * @return the serverTime
	 */
	public abstract double getServerTime();

	/**
	 * @param serverTime
	 *            the serverTime to set
	 */
	public abstract void setServerTime(double serverTime);

}
