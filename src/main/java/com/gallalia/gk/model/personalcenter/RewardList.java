/*
 * Wraps the list of reward records, each a base reward entry, behind one getter and setter.
 */
package com.gallalia.gk.model.personalcenter;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface RewardList extends GacRestObject {
    public GacObjectList<RewardBaseInfo> getRewardList();

    public void setRewardList(GacObjectList<RewardBaseInfo> rewardList);
}
