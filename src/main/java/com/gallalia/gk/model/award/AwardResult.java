package com.gallalia.gk.model.award;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

/**
 * Reply of award.award_list: the rows of the award page.
 */
public interface AwardResult extends GacRestObject {
    public GacObjectList<AwardItem> getAwardList();
}
