/*
 * RestCallback for Weibo login results, with an extra cancel notification.
 */
package com.gallalia.gk.callback;

import com.gallalia.gk.model.login.WeiboLoginResult;

public interface WeiboLoginCallback extends RestCallback<WeiboLoginResult> {

	void onCancel();
	
}
