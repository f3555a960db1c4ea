/*
 * RestCallback for QQ login results, with an extra cancel notification.
 */
package com.gallalia.gk.callback;

import com.gallalia.gk.model.login.QqLoginResult;

public interface QqLoginCallback extends RestCallback<QqLoginResult> {

	void onCancel();
	
}
