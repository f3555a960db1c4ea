package com.gallalia.gk.model.award;

import com.gallalia.gk.model.GacRestObject;

/**
 * One level of an award: icon, award text, requirement (HTML) and finish (1 when reached).
 */
public interface AwardInfoItem extends GacRestObject {
    public String getIcon();

    public String getAward();

    public String getRequirement();

    public int getFinish();
}
