/*
 * A reply type with an int status field and the three codes that field can hold.
 */
package com.gallalia.gk.logic;

import com.gallalia.gk.model.GacRestObject;

public interface GetBcoinByLoginStatus extends GacRestObject {
    int GETED = 0;
    int CAN_GET = 1;
    int NOT_GET =  2;

    int getStatus(); 
    void setStatus(int status);
}
