/*
 * Wraps a division listing: a version String alongside the list of Divisions entries that come
 * with it.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface DivisionsResult extends GacRestObject {
    public String getVersion();
    public void setVersion(String version);

    public GacObjectList<Divisions> getDivisions();
    public void setDivisions(GacObjectList<Divisions> divisions);
}
