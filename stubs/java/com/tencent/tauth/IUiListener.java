// Stand-in for the Tencent QQ Open SDK interface com.tencent.tauth.IUiListener (no public registry serves the SDK).
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
