/*
 * Declares one level description as a string level key, a display title, and master score and
 * experience values, each behind accessors.
 */
package com.gallalia.gk.model.personalcenter;

import com.gallalia.gk.model.GacRestObject;

public interface LevelDesc extends GacRestObject {
    public String getLevel();

    public void setLevel(String level);

    public String getLevelTitle();

    public void setLevelTitle(String levelTitle);

    public int getMasterScore();

    public void setMasterScore(int masterScore);

    public int getExp();

    public void setExp(String exp);
}
