/*
 * Groups the login reward steps with a can-get flag and an integer ret value, each behind a getter
 * and setter.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;

public interface LoginGetBcoinResult extends GacRestObject {

    boolean getCanGet();

    void setCanGet(int canGet);

    GacObjectList<LoginGetBcoin> getLoginRewardList();

    void setLoginRewardList(GacObjectList<LoginGetBcoin> loginRewardList);

    int getRet();

    void setRet(int ret);
}
