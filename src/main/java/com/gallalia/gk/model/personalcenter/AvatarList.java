/*
 * Wraps a list of avatar entries, which is read and replaced as a whole through one getter and
 * setter.
 */
package com.gallalia.gk.model.personalcenter;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface AvatarList extends GacRestObject {
    public GacObjectList<Avatar> getAvatarList();

    public void setAvatarList(GacObjectList<Avatar> avatarList);
}
