package com.gallalia.gk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpgradeUtil {

	/**
	 * This app's versionCode, -1 if it cannot be read.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
