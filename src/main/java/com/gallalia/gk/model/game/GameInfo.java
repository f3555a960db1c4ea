/*
 * Accessor contract for one game list entry: name, icon, Android package URL, app id, player count
 * and package file name.
 */
package com.gallalia.gk.model.game;

import com.gallalia.gk.model.GacRestObject;

public interface GameInfo extends GacRestObject{
	public String getName();
	public void setName(String name);

	public String getIcon();
	public void setIcon(String icon);

	//安卓包地址
	public String getAndroidUrl();
	public void setAndroidUrl(String url);

	//appid
	public String getAppid();
	public void setAppid(String id);

	/**
	 * The player count is an int, while every other field here is a String.
	 */
	public int getPlayersNum();
	public void setPlayersNum(int num);
	
	public String getPackageFileName();
	public void setPackageFileName(String name);
}
