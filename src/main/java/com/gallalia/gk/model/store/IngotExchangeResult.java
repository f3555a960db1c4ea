/*
 * Declares an exchange outcome as an order id plus the remaining item count.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface IngotExchangeResult extends GacRestObject {
    public String getOrderId();

    public void setOrderId(String orderId);

    public int getRemainNum();

    public void setRemainNum(int remainNum);
}
