/*
 * Describes one reward tier of an activity match by its description text, its icon string and the
 * int rank it applies to.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface ActivityMatchReward extends GacRestObject {
    public String getRewardDesc();
    public void setRewardDesc(String desc);

    public String getRewardIcon();
    public void setRewardIcon(String icon);

    public int getRank();
    public void setRank(int rank);
}
