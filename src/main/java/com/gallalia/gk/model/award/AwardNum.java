package com.gallalia.gk.model.award;

import com.gallalia.gk.model.GacRestObject;

/**
 * Reply of award.award_num. The count comes as a String.
 */
public interface AwardNum extends GacRestObject {
    public String getAwardNum();
}
