/*
 * Accessor contract for Tencent login data: access token, openid and expiry. It extends GacObject,
 * not GacRestObject.
 */
package com.gallalia.gk.model.login;

import com.gallalia.gk.model.GacObject;

public interface TencentLoginData extends GacObject {
	public String getAccessToken();
	public void setAccessToken(String token);
	
	public String getOpenid();
	public void setOpenid(String openid);
	
	/**
	 * The expiry is a long, while the login.auth requests elsewhere send expires_in as a String.
	 */
	public long getExpiresIn();
	public void setExpiresIn(long exp);
	
}
