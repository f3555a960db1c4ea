/*
 * REST result for a third-party login: access token, rk uid and an int login flag. LoginWidget
 * also uses it for the QQ login.auth response.
 */
package com.gallalia.gk.model.login;

import com.gallalia.gk.model.GacRestObject;

public interface WeiboLoginResult extends GacRestObject{
	public String getAccessToken();
	public void setAccessToken(String token);
	
	public String getRkUid();
	public void setRkUid(String rkUid);
	public int  getLoginFlag();
	public void setLoginFlag(int flag);
}
