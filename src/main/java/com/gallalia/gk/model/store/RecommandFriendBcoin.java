/*
 * Holds a single URL string for the friend recommendation Bcoin reward.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface RecommandFriendBcoin extends GacRestObject {
    String getUrl();

    void setUrl(String url);
}
