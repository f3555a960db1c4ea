/*
 * Accessor contract for QQ user profile data. It extends GacObject rather than GacRestObject and
 * declares its own int ret and String msg.
 */
package com.gallalia.gk.model.login;

import com.gallalia.gk.model.GacObject;

public interface QqUserInfo extends GacObject {
	public int getRet();
	public void setRet(int ret);
	
	public String getMsg();
	public void setMsg(String msg);
	
	public String getNickname();
	public void setNickname(String nick);
	
	/**
	 * Each avatar URL variant has its own getter and setter, and all of them are Strings.
	 */
	public String getFigureurl();
	public void setFigureurl(String url);
	
	public String getFigureurl1();
	public void setFigureurl1(String url);
	
	public String getFigureurl2();
	public void setFigureurl2(String url);
	
	public String getFigureurlQq1();
	public void setFigureurlQq1(String url);
	
	public String getFigureurlQq2();
	public void setFigureurlQq2(String url);
	
	/**
	 * The VIP marker is a String, not a boolean, so callers compare its text.
	 */
	public String getIsYellowVip();
	public void setIsYellowVip(String vip);
}
