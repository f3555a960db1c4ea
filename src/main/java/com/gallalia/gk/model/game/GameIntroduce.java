/*
 * Accessor contract for a game's detail record: name, icon, download count, size, version,
 * description, Android package URL and a list of screenshots.
 */
package com.gallalia.gk.model.game;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface GameIntroduce extends GacRestObject{

	public String getName();
	public void setName(String name);

	public String getIcon();
	public void setIcon(String icon);
	
	public int getDownloadNum();
	public void setDownloadNum(int num);

	
	/**
	 * Size and version are Strings rather than numbers, so callers receive them as text and no
	 * arithmetic is done on them here.
	 */
	public String getSize();
	public void setSize(String size);
	
	public String getVersion();
	public void setVersion(String version);

	public String getDesc();
	public void setDesc(String desc);
	
	//安卓包地址
	public String getAndroidUrl();
	public void setAndroidUrl(String url);

	/**
	 * Each screenshot is a plain String entry in a GacObjectList, not a nested REST object.
	 */
	public GacObjectList<String> getScreenshotList();
	public void setScreenshotList(GacObjectList<String> list);
}
