package com.gallalia.gk.model.award;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

/**
 * Reply of award.award_info: a title and one AwardInfoItem per level.
 */
public interface AwardInfo extends GacRestObject {
    public String getTitle();

    public GacObjectList<AwardInfoItem> getLevelInfo();
}
