/*
 * Accessor contract for one event entry: name, icon, label and content text, a URL, an int link
 * type and a link parameter typed as Object. The link type is meant to hold one of the constants
 * below.
 */
package com.gallalia.gk.model.event;

import com.gallalia.gk.model.GacRestObject;

public interface HotEventItem extends GacRestObject {
	/**
	 * Four link-type codes, 0 to 3, for getEventLinkType and setEventLinkType. The field is a
	 * plain int, so nothing in this interface rejects other values.
	 */
	public static final int LINK_TYPE_NON		= 0;
	public static final int LINK_TYPE_UNSIGN 	= 1;
	public static final int LINK_TYPE_SIGNED 	= 2;
	public static final int LINK_TYPE_BROWER 	= 3;
	
	public String getEventName();
	public void setEventName(String name);
	
	public String getEventIcon();
	public void setEventIcon(String icon);
	
	public int getEventLinkType();
	public void setEventLinkType(int type);
	
	public String getEventUrl();
	public void setEventUrl(String url);
	
	public String getEventLabel();
	public void setEventLabel(String label);
	
	public String getEventContent();
	public void setEventContent(String content);
	
	/**
	 * The parameter is an untyped Object, so callers must cast it to whatever shape they expect.
	 */
	public Object getEventLinkParam();
	public void setEventLinkParam(Object param);
}
