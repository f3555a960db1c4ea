/*
 * Declares one redeemable reward: its id, name, icon and integer type, the gold it costs, the
 * remaining count, and the limit rules on how many may be taken.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface IngotExchange extends GacRestObject {

    public String getRewardIcon();

    public void setRewardIcon(String rewardIcon);

    public int getRewardType();

    public void setRewardType(int rewardType);

    public String getRewardId();

    public void setRewardId(String rewardId);

    public String getLimitDesc();

    public void setLimitDesc(String limitDesc);

    public String getRewardName();

    public void setRewardName(String rewardName);

    public int getNeedGold();

    public void setNeedGold(int needGold);

    /**
     * The limit group covers a minimum count, a limit type string, a limit count, a description
     * and an on/off flag, and this interface does not set how they combine.
     */
    public int getLimitMinNum();

    public void setLimitMinNum(int limitMinNum);

    public int getRemainNum();

    public void setRemainNum(int remainNum);

    public String getLimitType();

    public void setLimitType(String limitType);

    public int getLimitNum();

    public void setLimitNum(int limitNum);

    public boolean getLimitFlag();

    public void setLimitFlag(boolean limitFlag);

}
