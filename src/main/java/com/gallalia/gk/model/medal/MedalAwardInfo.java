/*
 * Describes one item of a medal reward by a URL and an int count.
 */
package com.gallalia.gk.model.medal;

import com.gallalia.gk.model.GacRestObject;

//======勋章奖励接口======
public interface MedalAwardInfo extends GacRestObject {
    public String getUrl();
    public void setUrl(String url);

    public int getNum();
    public void setNum(int number);
}
