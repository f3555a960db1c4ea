package com.gallalia.gk.model.plug;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

/**
 * Cheat tools whose running process blocks sign-up.
 */
public interface PlugList extends GacRestObject {
    public GacObjectList<Plug> getPlug();
}
