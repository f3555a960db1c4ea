/*
 * Wraps the list of exchangeable rewards behind a single reward list getter and setter.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface IngotExchangeList extends GacRestObject {
    public GacObjectList<IngotExchange> getRewardList();

    public void setRewardList(GacObjectList<IngotExchange> rewardList);
}
