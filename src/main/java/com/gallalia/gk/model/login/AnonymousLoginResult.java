/*
 * REST result for an anonymous login, holding the access token and the rk uid as Strings.
 */
package com.gallalia.gk.model.login;

import com.gallalia.gk.model.GacRestObject;

public interface AnonymousLoginResult extends GacRestObject {
	public String getAccessToken();
	public void setAccessToken(String token);
	
	public String getRkUid();
	public void setRkUid(String rkUid);
}
