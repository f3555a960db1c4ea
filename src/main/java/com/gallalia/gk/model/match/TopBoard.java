/*
 * Holds all players of a top board as a raw org.json JSONArray rather than as a typed list.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

import org.json.JSONArray;

public interface TopBoard extends GacRestObject {
    public JSONArray getAllPlayers();
    public void setAllPlayers(JSONArray players);
}
