package com.gallalia.gk.model.plug;

import com.gallalia.gk.model.GacRestObject;

/**
 * A cheat tool: its package name and display name.
 */
public interface Plug extends GacRestObject {
    public String getPackage();

    public String getName();
}
