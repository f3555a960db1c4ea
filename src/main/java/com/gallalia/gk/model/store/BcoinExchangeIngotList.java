/*
 * Wraps the list of Bcoin-to-gold exchange options, exposed under the gold exchange list name
 * through a getter and setter.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface BcoinExchangeIngotList extends GacRestObject {
    public GacObjectList<BcoinExchangeIngot> getGoldExchangeList();

    public void setGoldExchangeList(GacObjectList<BcoinExchangeIngot> goldExchangeList);
}
