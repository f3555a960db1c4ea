/*
 * Describes one entry in an activity match result list by its nickname, avatar URL, RkUid and
 * GotReward value, all held as Strings.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface ActivityMatchResult extends GacRestObject {
    public String getNickname();
    public void setNickName(String name);

    public String getAvatar();
    public void setAvatar(String url);

    public String getRkUid();
    public void setRkUid(String uid);

    public String getGotReward();
    public void setGotReward(String reward);
}
