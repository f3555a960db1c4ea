/*
 * Wraps the list of level descriptions behind a single getter and setter pair.
 */
package com.gallalia.gk.model.personalcenter;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface LevelDescList extends GacRestObject {
    public GacObjectList<LevelDesc> getLevelDesc();

    public void setLevelDesc(GacObjectList<LevelDesc> levelDescList);
}
