/*
 * Describes one medal: whether it has been got and whether it is new, its icon, achieve id, name
 * and description, the time it was got, and a progress bar given as an int max together with an
 * int "my" value. Most fields are Strings, while the two flags are booleans.
 */
package com.gallalia.gk.model.medal;

import com.gallalia.gk.model.GacRestObject;

//======勋章接口======
public interface MedalInfo extends GacRestObject {
    public boolean getIsGet();
    public void setIsGet(boolean isGet);
    
    public boolean getNew();
    public void setNew(boolean bNew);

    public String getIcon();
    public void setIcon(String icon);

    public String getAchieveId();
    public void setAchieveId(String id);

    public String getName();
    public void setName(String name);

    public String getDesc();
    public void setDesc(String desc);

    public String getGetTime();
    public void setGetTime(String time);

    public int getProgressBarMax();
    public void setProgressBarMax(int max);

    public int getProgressBarMy();
    public void setProgressBarMy(int my);
}
