/*
 * Wraps the list of past gold exchanges behind one getter and setter named for a reward list.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface IngotExchangeHistroyList extends GacRestObject {
    public GacObjectList<IngotExchangeHistroy> getRewardList();

    public void setRewardList(GacObjectList<IngotExchangeHistroy> rewardList);
}
