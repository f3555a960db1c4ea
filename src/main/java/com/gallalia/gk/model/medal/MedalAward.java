/*
 * Holds the list of MedalAwardInfo entries that together make up one medal reward.
 */
package com.gallalia.gk.model.medal;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

//======勋章奖励======
public interface MedalAward extends GacRestObject {
    public GacObjectList<MedalAwardInfo> getAwards();
    public void setAwards(GacObjectList<MedalAwardInfo> awards);
}
