/*
 * LoginFactory calls this with code 0 and params on success, or 1 with null params on a load
 * error.
 */
package com.gallalia.gk.model.login;

import com.loopj.android.http.RequestParams;

public interface ThirdPartLoginResultCallback {
	public void LoginResultCallBack(int resultCode, RequestParams params);
}
