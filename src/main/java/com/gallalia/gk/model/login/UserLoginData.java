/*
 * Accessor contract for stored login data: an int login type, an access token and an rk uid. It
 * extends GacObject.
 */
package com.gallalia.gk.model.login;

import com.gallalia.gk.model.GacObject;

/**
 * 用户登录信息
 */
public interface UserLoginData extends GacObject {
    /**
     * A plain int with no link to UserLoginType, so any int value can be stored here.
     */
    public int getLoginType();

    public void setLoginType(int loginType);


    public String getAccessToken();

    public void setAccessToken(String accessToken);


    public String getRkUid();

    public void setRkUid(String rkUid);
}
