/*
 * REST result of a QQ login: access token, rk uid and a boolean toChoose flag.
 */
package com.gallalia.gk.model.login;

import com.gallalia.gk.model.GacRestObject;

public interface QqLoginResult extends GacRestObject{
	public String getAccessToken();
	public void setAccessToken(String token);
	
	public String getRkUid();
	public void setRkUid(String id);
	
	public boolean getToChoose();
	public void setToChoose(boolean isChoose);
}
