/*
 * Pairs a competition system id with its MatchRelatedPlayerNum count, which is held as an int.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface MacthPlayerCount extends GacRestObject {
    public String getCompetitionSystemId();
    public void setCompetitionSystemId(String id);

    public int getMatchRelatedPlayerNum();
    public void setMatchRelatedPlayerNum(int number);
}
