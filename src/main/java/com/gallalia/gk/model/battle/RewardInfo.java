package com.gallalia.gk.model.battle;

import com.gallalia.gk.model.GacRestObject;

/**
 * One reward entry with icon, name, num and title, all Strings. Because num is text, callers parse
 * it before doing arithmetic.
 */
public interface RewardInfo extends GacRestObject {

	public abstract String getIcon();

	public abstract void setIcon(String icon);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getNum();

	public abstract void setNum(String num);

	public abstract String getTitle();

	public abstract void setTitle(String title);

}
