/*
 * Declares one login reward step: its status, the Bcoin it grants, the login day count and an
 * integer ret value.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface LoginGetBcoin extends GacRestObject {
    int getStatus();

    void setStatus(int status);

    int getBcoin();

    void setBcoin(int bcoin);

    int getLoginDays();

    void setLoginDays(int loginDays);

    int getRet();

    void setRet(int ret);
}
