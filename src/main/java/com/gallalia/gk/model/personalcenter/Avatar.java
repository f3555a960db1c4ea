/*
 * Declares one avatar choice as its image URL plus a flag marking whether it is the current one.
 */
package com.gallalia.gk.model.personalcenter;

import com.gallalia.gk.model.GacRestObject;

public interface Avatar extends GacRestObject {
    public String getAvatarUrl();

    public void setAvatarUrl(String avatarUrl);

    public boolean getCurrent();

    public void setCurrent(boolean current);
}
