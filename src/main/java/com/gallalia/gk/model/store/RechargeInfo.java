/*
 * Wraps the list of recharge options behind a single info getter and setter.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface RechargeInfo extends GacRestObject {
    GacObjectList<RechargeInfoItem> getInfo();

    void setInfo(GacObjectList<RechargeInfoItem> info);
}
