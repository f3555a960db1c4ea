/*
 * Declares one past gold exchange: the reward's type, id and name, a long time value, an integer
 * status with its text description, and the order id.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface IngotExchangeHistroy extends GacRestObject {
    public int getRewardType();

    public void setRewardType(int rewardType);

    public String getRewardId();

    public void setRewardId(String rewardId);

    public String getRewardName();

    public void setRewardName(String rewardName);

    /**
     * Time is a long here, unlike the string reward time in the personal center reward record.
     */
    public long getTime();

    public void setTime(long time);

    public int getStatus();

    public void setStatus(int status);

    public String getStatusDesc();

    public void setStatusDesc(String statusDesc);

    public String getOrderId();

    public void setOrderId(String orderId);
}
