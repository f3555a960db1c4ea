/*
 * Declares the online reward state: the time until the next award, the Bcoin amount it grants, and
 * an integer status.
 */
package com.gallalia.gk.model.store;

import com.gallalia.gk.model.GacRestObject;

public interface GetBcoinByOnline extends GacRestObject {
    int getNextAwardTime();

    void setNextAwardTime(int nextAwardTime);

    int getNextAwardBcoin();

    void setNextAwardBcoin(int nextAwardBcoin);

    int getStatus();

    void setStatus(int status);
}
