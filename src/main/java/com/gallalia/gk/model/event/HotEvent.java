/*
 * REST result that pairs an int interval with a GacObjectList of HotEventItem entries, each of
 * which describes one event.
 */
package com.gallalia.gk.model.event;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface HotEvent extends GacRestObject {
	public int getInterval();
	public void setInterval(int interval);
	public GacObjectList<HotEventItem> getEventList();
	public void setEventList(GacObjectList<HotEventItem> items);
}
