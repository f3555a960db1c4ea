package com.gallalia.gk.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.gallalia.gk.battle.Constants;
import com.gallalia.gk.storage.DataCenter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AppUtils {

	/** Scaled bitmaps by "resId_scale", until recycleBitmap(). */
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * The app id from this app's manifest meta-data TYP_APPID.
	 */
	public static String getAppid(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return String.valueOf(metaData.get(Constants.KEY_APPID));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * A random UUID made on first use and kept in the "device" preferences, so it stays the
	 * same for this installation.
	 */
	public static String getMyUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * dp to px
	 */
	public static int getPixels(int dp, Context context) {
		return GKTools.getPixels(context, dp);
	}

	public static Bitmap getScaledBitmap(Context context, int resId, float scale) {
		String key = resId + "_" + scale;
		Bitmap bitmap = bitmapCache.get(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = getScaledBitmapWithoutCache(context, resId, scale);
			bitmapCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Decodes the drawable at its pixel size (no density scaling) and scales it by scale.
	 */
	public static Bitmap getScaledBitmapWithoutCache(Context context, int resId, float scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return getScaledBitmap(context, BitmapFactory.decodeResource(context.getResources(), resId, options), scale);
	}

	public static Bitmap getScaledBitmap(Context context, Bitmap bitmap, float scale) {
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Recycles every bitmap made by getScaledBitmap(Context, int, float) and empties the cache.
	 */
	public static void recycleBitmap() {
		for (Bitmap bitmap : bitmapCache.values()) {
			bitmap.recycle();
		}
		bitmapCache.clear();
	}

	/**
	 * The color of the same name in the current game's resources if the game defines one,
	 * otherwise this app's color.
	 */
	public static int getColorFromGameResource(Context context, int colorId) {
		String gamePackage = DataCenter.getDataCenter().getGamePackage();
		try {
			Resources gameRes = context.getPackageManager().getResourcesForApplication(gamePackage);
			int id = gameRes.getIdentifier(context.getResources().getResourceEntryName(colorId), "color", gamePackage);
			if (id != 0) {
				return gameRes.getColor(id);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return context.getResources().getColor(colorId);
	}

	/**
	 * Class name of the activity on top of the front task.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return null;
		}
		return tasks.get(0).topActivity.getClassName();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True if a running task has an activity of the package at its top or base.
	 */
	public static boolean isAppIsRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
			if (packageName.equals(task.topActivity.getPackageName())
					|| packageName.equals(task.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if a process of the package is running.
	 */
	public static boolean isAppRunningByProcesse(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if (process.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the package's process has foreground importance.
	 */
	public static boolean isAppOnForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the top activity of the front task belongs to the package.
	 */
	public static boolean isAppOnForegroundByTask(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return !tasks.isEmpty() && packageName.equals(tasks.get(0).topActivity.getPackageName());
	}

	/**
	 * Process id of the package's process, 0 if it is not running.
	 */
	public static int getPID(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if (process.processName.equals(packageName)) {
				return process.pid;
			}
		}
		return 0;
	}

	public static void startAppByPackageName(Context context, String packageName) {
		context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
