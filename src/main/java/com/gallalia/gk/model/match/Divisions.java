/*
 * Describes one division as a pair of String values: its id and its name.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface Divisions extends GacRestObject {
    public String getDivisionId();
    public void setDivisionId(String divisionId);

    public String getDivisionName();
    public void setDivisionName(String divisionName);
}
