/*
 * Describes a match reward by its text and URL, plus an icon that is held as an int rather than a
 * String.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface MatchReward extends GacRestObject {
    public String getReward();
    public void setReward(String reward);

    public int getIcon();
    public void setIcon(int resid);
    
    public String getUrl();
    public void setUrl(String url);
}
