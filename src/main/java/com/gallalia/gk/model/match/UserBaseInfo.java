/*
 * Exposes a user's nickname and avatar read-only, since it declares no setters.
 */
package com.gallalia.gk.model.match;

import com.gallalia.gk.model.GacRestObject;

public interface UserBaseInfo extends GacRestObject {
    public String getNickname();

    public String getAvatar();
}
