/*
 * Holds a single String description of a match, with its getter and setter.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface MatchDesc extends GacRestObject {
	public String getMatchDesc();
	public void setMatchDesc(String desc);
}
