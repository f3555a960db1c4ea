/*
 * Declares one recharge option: its reward id, integer Bcoin and rmb amounts, an integer type and
 * a label URL.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface RechargeInfoItem extends GacRestObject {
    String getRewardId();

    void setRewardId(String rewardId);

    int getBcoin();

    void setBcoin(int bcoin);

    int getRmb();

    void setRmb(int rmb);

    int getType();

    void setType(int type);

    String getLabelUrl();

    void setLabelUrl(String label_url);
}
