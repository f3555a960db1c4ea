/*
 * Routes a server error code to the user: code 10005 shows a short toast, and any other code opens
 * DialogActivity with the code under "restCode", started with FLAG_ACTIVITY_NEW_TASK so a
 * non-activity Context can launch it.
 */
package com.gallalia.gk.tools;

import android.content.Context;
import android.content.Intent;

import com.gallalia.gk.app.DialogActivity;
import com.gallalia.gk.widget.ToastUtils;

public class HttpErrorUtil {
	
	public static void showDialog(final int errorCode, final Context context){
		// 10005: 酷币不足
		if (errorCode == 10005) {
			ToastUtils.showToast("亲，酷币不足啦！", context);
		} else {
			Intent intent = new Intent(context, DialogActivity.class);
			intent.putExtra("restCode", errorCode);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
