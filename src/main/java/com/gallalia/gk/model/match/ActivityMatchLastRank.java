/*
 * Models the last-rank response of an activity match: the caller's own rank as a String, plus a
 * list of ActivityMatchResult entries.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface ActivityMatchLastRank extends GacRestObject {
    public String getMyRank();
    public void setMyRank(String rank);

    public GacObjectList<ActivityMatchResult> getActivityMatchResult();
    public void setActivityMatchResult(GacObjectList<ActivityMatchResult> result);
}
