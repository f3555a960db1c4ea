/*
 * Describes a match demand by an int type code plus a text description.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface MatchDemand extends GacRestObject {
    public int getDemandType();
    public void setDemandType(int type);

    public String getDemandDesc();
    public void setDemandDesc(String desc);
}
