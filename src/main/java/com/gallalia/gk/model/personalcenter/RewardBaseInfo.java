/*
 * Declares one reward record: order id, post status, reward name, time and icon, integer type and
 * status, a reason description, and the recipient's contact and postal details with the delivery
 * service.
 */
package com.gallalia.gk.model.personalcenter;

import com.gallalia.gk.model.GacRestObject;

public interface RewardBaseInfo extends GacRestObject {
    public String getOrderId();

    public void setOrderId(String orderId);

    public String getPostStatus();

    public void setPostStatus(String postStatus);

    public String getRewardName();

    public void setRewardName(String rewardName);

    /**
     * Reward time is held as a string rather than as a number.
     */
    public String getRewardTime();

    public void setRewardTime(String rewardTime);

    public String getRewardIcon();

    public void setRewardIcon(String rewardIcon);

    public int getRewardType();

    public void setRewardType(int rewardType) ;

    public int getRewardStatus();

    public void setRewardStatus(int rewardStatus);

    public String getReasonDesc() ;

    public void setReasonDesc(String reasonDesc);

    /**
     * From here on the fields hold the recipient's delivery contact: name, mobile, QQ number,
     * postcode, address and express delivery, all as strings.
     */
    public String getName();

    public void setName(String name) ;

    public String getMobile();

    public void setMobile(String mobile) ;

    public String getQq();

    public void setQq(String qq);

    public String getPostcode() ;

    public void setPostcode(String postcode);

    public String getAddress();

    public void setAddress(String address) ;

    public String getExpressDelivery() ;

    public void setExpressDelivery(String expressDelivery);
}
