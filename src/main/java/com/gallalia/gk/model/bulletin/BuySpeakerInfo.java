/*
 * Accessor contract for a REST object carrying an int trumpet count and an int trumpet price.
 */
package com.gallalia.gk.model.bulletin;

import com.gallalia.gk.model.GacRestObject;

public interface BuySpeakerInfo extends GacRestObject {
    public int getTrumpetNum();

    public void setTrumpetNum(int num);

    public int getTrumpetPrice();

    public void setTrumpetPrice(int num);
}
