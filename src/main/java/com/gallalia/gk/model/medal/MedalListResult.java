/*
 * Returns the medal list along with summary counts: the maximum and "my" number of achieves and an
 * AchieveRankPer int, followed by the MedalInfo entries themselves.
 */
package com.gallalia.gk.model.medal;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

//======勋章返回接口======
public interface MedalListResult extends GacRestObject {
    public int getAchieveMaxNum();
    public void setAchieveMaxNum(int num);

    public int getAchieveMyNum();
    public void setAchieveMyNum(int num);

    public int getAchieveRankPer();
    public void setAchieveRankPer(int per);

    public GacObjectList<MedalInfo> getAchieves();
    public void setAchieves(GacObjectList<MedalInfo> medals);
}
