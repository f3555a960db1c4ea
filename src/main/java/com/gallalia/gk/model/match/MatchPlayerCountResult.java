/*
 * Wraps a list of MacthPlayerCount entries, each pairing a competition system id with a player
 * count.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface MatchPlayerCountResult extends GacRestObject {
    public GacObjectList<MacthPlayerCount> getMatchList();
    public void setMatchList(GacObjectList<MacthPlayerCount> matchs);
}
