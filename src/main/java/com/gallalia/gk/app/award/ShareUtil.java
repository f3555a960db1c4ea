/*
 * Builds and launches share choosers limited to a fixed set of apps, or screenshots an activity
 * and shares the picture. sendSharedInvitation fills a ShareContext and asks createSendIntent for
 * a chooser. That method queries activities for a probe SEND intent, keeps those whose package or
 * class name matches the list for the given type, and pins a copy of the intent to each.
 * sharePicture writes a screenshot to external storage and, on completion, shares it with
 * TYPE_SHARE_RECORD. The TYPE constants select both the MIME type and the app list.
 */
package com.gallalia.gk.app.award;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import com.gallalia.gk.tools.ScreenShot;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	public static final int TYPE_INVITE = 10;
	public static final int TYPE_SHARE = 11;
	public static final int TYPE_SHARE_RECORD = 12;

	private static boolean checkTimeline(Context context){
		boolean status = checkWeixin(context);
		return status;
	}
	
    /**
     * Returns true as soon as any installed package name contains com.tencent.mm as a substring,
     * not as an exact match; with no match or an empty package list it returns false.
     */
    public static boolean checkWeixin(Context context) {

        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        boolean isInstalled  = false;

        for(int i = 0; i < pinfo.size(); i++)
        {
            if(pinfo.get(i).packageName.contains("com.tencent.mm")){
            	isInstalled  = true;
            	break;
            }
        }
       return isInstalled;
    }
	
	/**
	 * @param context
	 * @param content
	 * @param imguri
	 * @param type
	 * @return true : a share chooser was built; false: no matching app was found
	 */
	public static boolean sendSharedInvitation(Context context, String content, Uri imguri,
			int type) {
		ShareContext sc = new ShareContext();

		sc.composeMessage = content;
		if (type == TYPE_INVITE)
			sc.invitationTitle = "邀请好友";
		else
			sc.invitationTitle = "分享到";
		sc.iamgeUri = imguri;
		sc.wxMessage = content;

		// A null result means either nothing handles the probe intent or no handler matched the
		// type's list; both cases show the same toast.
		Intent intent = createSendIntent(context, sc, type);

		if (intent == null) {
			ToastUtils.showToast("您未安装微博或微信无法使用此功能！", context);
			return false;
		} else {
			try {
				Intent chooseIntent = Intent.createChooser(intent,
						sc.invitationTitle);
				chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooseIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// True is returned once an intent was built, even if starting it threw
			// ActivityNotFoundException and the exception was only logged.
			return true;
		}
	}

	private static Intent createSendIntent(Context context, ShareContext sc,
			int type) {
		// The probe intent only decides which activities are queried: image/jpeg for screenshot
		// sharing, text/plain otherwise.
		Intent firstIntent = new Intent(Intent.ACTION_SEND);
		if (type == TYPE_SHARE_RECORD) {
			firstIntent.setType("image/jpeg");
		} else {
			firstIntent.setType("text/plain");
		}

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> shareactivities = pm.queryIntentActivities(
				firstIntent, 0);
		if (shareactivities.isEmpty())
			return null;
		List<Intent> intentlist = new ArrayList<Intent>();
		for (ResolveInfo resInfo : shareactivities) {
			// A fresh intent is made for each handler and restricted with setPackage, so each
			// chooser entry opens only its own app.
			Intent intent = new Intent(Intent.ACTION_SEND);
			ActivityInfo actInfo = resInfo.activityInfo;

			XLog.i("msg3", "/////:  " + actInfo.packageName);
			if (type == TYPE_INVITE) {
				if (actInfo.packageName.contains("com.sina.weibo")
						|| actInfo.packageName.contains("com.android.mms")
						|| actInfo.packageName.contains("com.huawei.message")
						|| actInfo.packageName.contains("com.qzone")
						|| actInfo.packageName.contains("com.tencent.WBlog")||
						(actInfo.name.contains("TYPWXTimelineActivity") && checkTimeline(context))) {
					intent.setType("text/plain");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_TEXT, sc.composeMessage);
					if(sc.wxMessage != null && sc.wxMessage.length() > 0){
						intent.putExtra("wxMessage", sc.wxMessage);
					}
					// TYPWXTimelineActivity reads "refer" and "type" and sends only when refer
					// equals "com.gallalia.gk". The type value 10 or 11 matches TYPE_INVITE or
					// TYPE_SHARE.
					intent.putExtra("refer", "com.gallalia.gk");
					intent.putExtra("type", 10);
					intent.setPackage(actInfo.packageName);
					intentlist.add(intent);
				}
			} else if (type == TYPE_SHARE) {
				if (actInfo.packageName.contains("com.sina.weibo")
						|| actInfo.packageName.contains("com.qzone") ||
						actInfo.packageName.contains("com.tencent.WBlog") ||
					(actInfo.name.contains("TYPWXTimelineActivity") && checkTimeline(context))) {
					intent.setType("text/plain");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_TEXT, sc.composeMessage);
					if(sc.wxMessage != null && sc.wxMessage.length() > 0){
						intent.putExtra("wxMessage", sc.wxMessage);
					}
					intent.putExtra("refer", "com.gallalia.gk");
					intent.putExtra("type", 11);
					intent.setPackage(actInfo.packageName);
					intentlist.add(intent);
				}
			} else if (type == TYPE_SHARE_RECORD) {
				if (actInfo.packageName.contains("com.sina.weibo")
						|| actInfo.packageName.contains("com.qzone")
						|| actInfo.packageName.contains("com.tencent.WBlog")
						|| actInfo.name.contains("com.tencent.mm")) {
					// Screenshot shares carry only the image stream; composeMessage and wxMessage
					// are not attached.
					intent.setType("image/jpeg");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_STREAM, sc.iamgeUri);
					intent.setPackage(actInfo.packageName);
					intentlist.add(intent);
				}
			}

		}
		if (intentlist.size() == 0) {

			return null;
		}

		// The first matching intent becomes the chooser's target and the rest go in
		// EXTRA_INITIAL_INTENTS; with three matches, one is the target and two are initial
		// intents.
		Intent chooseIntent = Intent.createChooser(intentlist.remove(0),
				sc.invitationTitle);

		chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intentlist.toArray(new Parcelable[0]));
		return chooseIntent;
	}
	
	public static void sharePicture(final Activity activity){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 检测sd是否可用
			final String filedir = Environment
					.getExternalStorageDirectory().toString()
					+ "/typ/share/";
			final File file1 = new File(filedir);
			if (!file1.exists()) {
				file1.mkdirs();
			}
			
			// The file name comes from the activity's simple class name, so each activity reuses
			// one file, e.g. .../typ/share/MainActivity.jpg; the old copy is deleted before
			// shooting.
			final String filePath = filedir + activity.getClass().getSimpleName() + ".jpg";
			final File file = new File(filePath);
			file.delete();
				
			ScreenShot myPic = ScreenShot.getInstance();
			// The listener is set before shoot is called; it ignores the url it receives and
			// shares the Uri of the file built above, with empty text.
			myPic.setOnScreenShotListener(new ScreenShot.OnScreenShotListener() {

				@Override
				public void onScreenShootFinish(String url) {
					ShareUtil.sendSharedInvitation(activity,
							"",
							Uri.fromFile(file),
							ShareUtil.TYPE_SHARE_RECORD);
				}
				
			});  
			ScreenShot.getInstance().shoot(activity,filePath);
			
		} else {

			ToastUtils.showToast("sd卡异常不能分享，请稍后再试！",  activity);
		}
	}
}
