/*
 * Base activity for the app's screens. On creation it locks the orientation from the stored game
 * setting, publishes screen size and scale factors in static fields for other code to read, and
 * records itself as the current activity. Lifecycle callbacks keep shared flags current, listen
 * for the home key between resume and stop, start star frame animations and show or hide a
 * bulletin window. On gaining focus it may capture the screen and hand the image to an upload
 * service. onActivityResult routes payment results by request code, confirms success with the
 * server before showing a success toast through mHandler, and passes all other results to the
 * login widget.
 */
package com.gallalia.gk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.bulletin.NewBulletinWindow;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PaymentModule;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.login.LoginWidget;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.ScreenShot;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;
import com.gallalia.gk.widget.meteor.MeteorRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FatherFragmentActivity extends FragmentActivity {
	protected  static final int MESSAGEACTIVITY_RESULTCODE = 101;
	/**
	 * Counts failed server checks in checkTelecomPaymentResultFromServe; reset to 0 after the
	 * third failure.
	 */
	int mRetryTime = 0; 
	/**
	 * Delay in milliseconds before each server check, 5000 by default.
	 */
	int mRetryDelay = 5 * 1000;
	/**
	 * The static screen values are shared by every activity and overwritten by whichever one last
	 * runs onCreate or setOrientation.
	 */
	public static  float screenWidth;
	public static  float scaleRadio;
	public static  float screenHeight;
	public static String mPayCode = "";
	public static  float radioX;
	public static  float radioY;
	public static FragmentActivity mCurrentActivity;
	public static HallActivity mHallActivity;
	public static boolean isOnBackground = false;
	public static FragmentManager fm;
	/**
	 * 1 for portrait and 0 for landscape, set together with the requested orientation.
	 */
	public static int mOrientation = 0;
	public static float animScaleRadio;
	protected MeteorRelativeLayout mMeteorRelativeLayout;
	protected ArrayList<AnimationDrawable> mAnims = new ArrayList<AnimationDrawable>();
	protected ProgressDialog mDialog;
	private boolean mHomeReceiverRegistered = false;
	/**
	 * Every message shows the top-up success toast whatever its what value; payment callbacks send
	 * message 0 here after a confirmed payment.
	 */
	protected Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastUtils.showToast("充值成功，祝您游戏愉快", FatherFragmentActivity.this);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Width and height are taken as min and max of the window's display metrics, so the result
		// does not depend on the current rotation.
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		//设置竖屏
		if(DataCenter.getDataCenter().getGameOrientation().equals("portrait")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mOrientation = 1;
			screenWidth = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
			screenHeight = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
			// Portrait scales against a 720x1280 design: a 1080x1920 screen gives radioX 1.5,
			// radioY 1.5, scaleRadio 1.5 and animScaleRadio 1.2.
			radioX = screenWidth / (float)720;
			radioY = screenHeight/ (float)1280;
			scaleRadio = radioX;
			animScaleRadio = scaleRadio * 0.8f;
		}else{//设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mOrientation = 0;
			screenWidth = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
			screenHeight = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
			radioX = screenWidth / (float)1280;
			radioY = screenHeight/ (float)720;
			// Landscape scale is the ratio of the screen diagonal to a 1280x720 design diagonal; a
			// 1920x1080 screen gives sqrt((1920²+1080²)/(1280²+720²)) = 1.5.
			scaleRadio = (float) Math.sqrt((Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2))/(Math.pow(1280, 2) + Math.pow(720, 2)));
			animScaleRadio = scaleRadio;
		}
		//强制转换局部变量中的configuration为用户设置从而影响全局
		Resources resources = getResources();  
		Configuration config = resources.getConfiguration();  
		DisplayMetrics dm = resources.getDisplayMetrics();  
		if(mOrientation == 1){
			config.orientation = Configuration.ORIENTATION_PORTRAIT; 
		}else{
			config.orientation = Configuration.ORIENTATION_LANDSCAPE; 
		}
	
		resources.updateConfiguration(config, dm); 
		mCurrentActivity = this;
		// A "gameInfos" string-array extra marks the launch as coming from a game; nothing in this
		// class clears the flag, and onNewIntent sets it the same way.
		if (getIntent().getStringArrayExtra("gameInfos") != null) {
			BiBiApplication.isStartFromGame = true;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both gain and loss of focus: the list is emptied and refilled with whichever of
		// the four star views exist in the current layout, each restarted; only a gain leads to
		// the screenshot check.
		mAnims.clear();
		addstarAnimation(R.id.star1);
		addstarAnimation(R.id.star2);
		addstarAnimation(R.id.star3);
		addstarAnimation(R.id.star4);
		if(hasFocus){
			screenShotAndUpload(false);
		}
		
	}
	
	/**
	 * Capture needs active Wi-Fi and a non-null uploadedScreenShot that does not contain this
	 * class's simple name, plus either screenshotFlag or a class other than MainActivity, so
	 * MainActivity is captured only on explicit request.
	 */
	protected void screenShotAndUpload(boolean screenshotFlag){
		//有网才截图
		if(GKTools.isWifiActive(this) && ((BiBiApplication) getApplication()).uploadedScreenShot != null && !((BiBiApplication) getApplication()).uploadedScreenShot.contains(this.getClass().getSimpleName())
			&& (screenshotFlag || !this.getClass().getSimpleName().equals("MainActivity"))
				){
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
				// One file per activity class under typ/screenshot on external storage; if that
				// file already exists the screen counts as captured and nothing happens.
				String filedir = Environment.getExternalStorageDirectory().toString() + "/typ/screenshot/";
				if(!new File(filedir).exists()){
					new File(filedir).mkdirs();
				}
				final String filePath = filedir + this.getClass().getSimpleName() + ".jpg";
				File file = new File(filePath);
				//之前没截过图
				if(!file.exists()){
					// The capture runs 2000 ms later on mHandler; when ScreenShot reports
					// completion, UploadService is started with the path in the "filename" extra.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ScreenShot screenShot = ScreenShot.getInstance();
							screenShot.setOnScreenShotListener(new ScreenShot.OnScreenShotListener() {
								@Override
								public void onScreenShootFinish(String fileName) {
									Intent intent = new Intent(FatherFragmentActivity.this, UploadService.class);
									intent.putExtra("filename", filePath);
									FatherFragmentActivity.this.startService(intent);
								}
							});
							screenShot.shoot(FatherFragmentActivity.this, filePath);
						}
					}, 2000);

				}
			}
			}
	}

	/**
	 * Outer copies of the reason keys; the receiver below declares and uses its own identical
	 * pair.
	 */
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Only the "homekey" reason counts, and only when the launch came from a game and isAppRunning
     * is set does it send the "com.gallalia.key.home" broadcast carrying a package data URI.
     */
    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
    	final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
           //因为多个系统动作都会触发本广播，所以需要对是Home按键这个行为加以区分
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        	if(BiBiApplication.isStartFromGame && BiBiApplication.isAppRunning && FatherFragmentActivity.this!=null){
                        			Intent intent3 = new Intent("com.gallalia.key.home");     
									Uri data =Uri.parse("package:abc");     
									intent3.setData(data);  
									FatherFragmentActivity.this.sendBroadcast(intent3);    
                        	}
                        }
                }
            }
        }
    };
    
	//控制音量键，调整背景音乐
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the two volume keys change the background music volume; every key, these included,
		// still goes to super and its result is returned.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			AudioManager am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioCurrentVolumn += (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1;
			// Clamped to the range 0 to max, so a press at either end keeps the ratio between 0
			// and 1.
			audioCurrentVolumn = Math.max(0, Math.min(audioMaxVolumn, audioCurrentVolumn));
			// Ratio of the music stream volume after this key's one-step change to its maximum,
			// e.g. 6 of 15 gives 0.4. The key still goes to super, which makes that change.
			float volumnRatio = audioCurrentVolumn/audioMaxVolumn;
			((BiBiApplication) getApplication()).backgroundMusic.setBackgroundVolume(volumnRatio);
			
		}
		return super.onKeyDown(keyCode, event);
	}

	private void addstarAnimation(int res){
		ImageView image = (ImageView) findViewById(res);
		if(image != null){
			// Each found star gets the same frame animation as its background, and the drawable is
			// kept in mAnims so onDestroy can stop it.
			image.setBackgroundResource(R.anim.rkgk_star_frame);
			AnimationDrawable anim = (AnimationDrawable) image.getBackground(); 
			anim.start();   	
			mAnims.add(anim);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming makes this the current activity and marks the app running; onStop clears the
		// running flag.
		mCurrentActivity = this;
		BiBiApplication.isAppRunning = true;
		// Registered once on resume and unregistered on stop; the unregister in onDestroy
		// ignores any failure.
		if(!mHomeReceiverRegistered){
			registerReceiver(homePressReceiver, homeFilter);
			mHomeReceiverRegistered = true;
		}
		// The bulletin window depends on the meteor view R.id.meter. Layouts without it hide the
		// window. Other activities with it show the window unless NewBulletinWindow lists the
		// class as disabled. MainActivity leaves the window as it is.
		mMeteorRelativeLayout = (MeteorRelativeLayout) findViewById(R.id.meter);
		if(mMeteorRelativeLayout != null){
			//除大厅之外，切换页面状态
			if(!this.getClass().getSimpleName().equals("MainActivity")){
				if(!NewBulletinWindow.getInstance().isDisableActivity(this.getClass().getName())){
					NewBulletinWindow.getInstance().showView();
				}else{
					NewBulletinWindow.getInstance().hideView();
				}
			}
		}else{
			//不含流星布局的activity
			NewBulletinWindow.getInstance().hideView();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		XLog.e("/////////////onStop///////////: "+this);
		BiBiApplication.isAppRunning = false;
		// Pairs with the registration in onResume, so the home-key receiver listens only while the
		// activity is between resume and stop.
		if(mHomeReceiverRegistered){
			unregisterReceiver(homePressReceiver);
			mHomeReceiverRegistered = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stopping each animation and clearing its callback keeps the drawables from calling back
		// into this activity's views before the list is emptied.
		for(AnimationDrawable ad : mAnims){
			ad.stop();
			ad.setCallback(null);
		}
		XLog.e("/////////////onDestroy///////////: "+this);
		mAnims.clear();
		super.onDestroy();
		if(homePressReceiver != null){
			try{
				unregisterReceiver(homePressReceiver);
			}catch(Exception e){
			}
		}
		Log.e("dalvikvm", "onDestroy");
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same game-launch check as onCreate, for an existing instance that receives a new intent.
		if (intent.getStringArrayExtra("gameInfos") != null) {
			BiBiApplication.isStartFromGame = true;
		}
	};
	
	
	/**处理各支付渠道的返回结果**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		XLog.d("payment result: ", "resultCode: " + resultCode);
		// Integer division groups request codes 46100 to 46199, and the amount is the code minus
		// 46100: for example, 46130 gives 46130/100 = 461 and an amount of 30.
		if((requestCode / 100) == 461){
			XLog.d("payment result: ", "联通支付");
			// A missing "result" extra defaults to 1 and counts as failure; 0 shows a progress
			// dialog while StoreModule.checkPaymentResultUnicom confirms the payment with the
			// server.
			int errorCode = data.getIntExtra("result", 1);
			if (errorCode == 0) {
				mDialog = ProgressDialog.newInstance();
				mDialog.show();
				int moneny = requestCode - 46100;
				StoreModule.checkPaymentResultUnicom(moneny, new RestCallback<GacRestObject>() {
					@Override
					public void onSuccess(GacRestObject result) {
						closeDialog();
						mHandler.sendEmptyMessage(0);
						((BiBiApplication) BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("get item success");
					}
					
					@Override
					public void onFailure(int errCode, Throwable throwable) {
						closeDialog();
						PaymentModule.getInstance().smsChargeFailed(FatherFragmentActivity.this);
						ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！",FatherFragmentActivity.this);
					}
				});
			} else {
				data.getStringExtra("errorstr");
				PaymentModule.getInstance().smsChargeFailed(FatherFragmentActivity.this);
				ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！",FatherFragmentActivity.this);
            }
			
		}else if(requestCode == 46003){
			XLog.d("payment result: ", "电信支付");
			Bundle bdl = data.getExtras();
			int payResultCode = bdl.getInt("resultCode");
			if(payResultCode == 0){
				XLog.v("pay-success", "success");			
				mDialog = ProgressDialog.newInstance();
				mDialog.show();
				String[] split = bdl.getString("requestId").split("Z");
				checkTelecomPaymentResultFromServe(split[1]);
				
			}else{
				XLog.v("pay-failed", "failed");
				PaymentModule.getInstance().smsChargeFailed(FatherFragmentActivity.this);
				ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！",FatherFragmentActivity.this);
			}
		}else{
			// Every other request code goes to LoginWidget.onQQActivityResult with the original
			// arguments.
			LoginWidget.onQQActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Each attempt waits mRetryDelay on a new Handler and then asks the server. A failure before
	 * the third schedules another attempt, so by default checks run about 5, 10 and 15 s after the
	 * first call. The third failure shows the failure toast, resets mRetryTime and closes the
	 * dialog; success sends message 0 to mHandler, plays a sound and closes the dialog.
	 */
	protected void checkTelecomPaymentResultFromServe(final String requestID){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				StoreModule.checkPaymentResultTelecom(requestID, new RestCallback<GacRestObject>() {
					@Override
					public void onSuccess(GacRestObject result) {
						mHandler.sendEmptyMessage(0);
						((BiBiApplication) BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("get item success");
						closeDialog();	
					}
					
					@Override
					public void onFailure(int errCode, Throwable throwable) {
						mRetryTime++;
						if(mRetryTime >= 3){
							ToastUtils.showToast("短信支付失败，请您查询手机余额后重新支付！",FatherFragmentActivity.this);
							mRetryTime = 0;
							closeDialog();	
						}else{
							checkTelecomPaymentResultFromServe(requestID);
						}
					}
				});
			}
		}, mRetryDelay);
	}
	
	
	/**
	 * Does nothing when no dialog was created or it is no longer showing.
	 */
	public void closeDialog(){
		if (mDialog!=null&&mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Recomputes the same static values as onCreate, but after updateConfiguration and from the
	 * Resources display metrics rather than the window's display; mOrientation is assigned the
	 * same value twice.
	 */
	protected void setOrientation(){
		//设置竖屏
		if(DataCenter.getDataCenter().getGameOrientation().equals("portrait")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mOrientation = 1;
		}else{//设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mOrientation = 0;
		}
		//强制转换局部变量中的configuration为用户设置从而影响全局
		Resources resources = getResources();  
		Configuration config = resources.getConfiguration();  
		DisplayMetrics dm = resources.getDisplayMetrics();  
		if(mOrientation == 1){
			config.orientation = Configuration.ORIENTATION_PORTRAIT; 
		}else{
			config.orientation = Configuration.ORIENTATION_LANDSCAPE; 
		}
		resources.updateConfiguration(config, dm); 
		if(DataCenter.getDataCenter().getGameOrientation().equals("portrait")){
			mOrientation = 1;
			screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
			screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
			radioX = screenWidth / (float)720;
			radioY = screenHeight/ (float)1280;
			scaleRadio = radioX;
			animScaleRadio = scaleRadio * 0.8f;
		}else{
			mOrientation = 0;
			screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
			screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
			radioX = screenWidth / (float)1280;
			radioY = screenHeight/ (float)720;
			scaleRadio = (float) Math.sqrt((Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2))/(Math.pow(1280, 2) + Math.pow(720, 2)));
			animScaleRadio = scaleRadio;
		}
	}
	
	
	/**
	 * 记录从游戏传入的游戏信息
	 * **/
	protected void registGameInfoToDataCenter(Intent intent) {
		// gameInfos holds the package at index 0, the activity at 1, the app ID at 2 and an
		// optional channel at 3; a package different from the stored one resets
		// Config.mCurrentGameSigIsRight to false.
		String oldGamePacage = DataCenter.getDataCenter().getGamePackage();
		String[] mCurrentGameInfo = intent.getStringArrayExtra("gameInfos");
		if (!oldGamePacage.equals(mCurrentGameInfo[0])) {
			com.gallalia.gk.Config.getInstance();
			Config.mCurrentGameSigIsRight = false;
		}
		DataCenter.getDataCenter().setGamePackage(mCurrentGameInfo[0]);
		DataCenter.getDataCenter().setGameActivity(mCurrentGameInfo[1]);
		DataCenter.getDataCenter().setGameAppID(mCurrentGameInfo[2]);
		if (mCurrentGameInfo.length > 3) {
			DataCenter.getDataCenter().setGameChannel(mCurrentGameInfo[3]);
		}
		try {
			String gamePackName = DataCenter.getDataCenter().getGamePackage();
			// The game's GAME_ORIENTATION meta-data defaults to "landscape" when absent and is
			// stored only when no engineer orientation override is set; an unknown package is
			// logged and the step skipped.
			Bundle metaData = getApplicationContext().getPackageManager().getApplicationInfo(gamePackName, PackageManager.GET_META_DATA).metaData;
			String orientation = metaData != null ? metaData.getString("GAME_ORIENTATION") : null;
			if(orientation==null){
				orientation = "landscape";
			}
			if (!DataCenter.getDataCenter().getEngineerGameOrientation()) {
				DataCenter.getDataCenter().setGameOrientation(orientation);
			}

		} catch (PackageManager.NameNotFoundException e) {
			XLog.e("没有GAME_ORIENTATION数据");
		}
		try {
			String gamePackName = DataCenter.getDataCenter().getGamePackage();
			Bundle metaData = getApplicationContext().getPackageManager().getApplicationInfo(gamePackName, PackageManager.GET_META_DATA).metaData;
			// TYP_BATTLE_VERSION defaults to 0 when the game has no meta-data bundle.
			int battleVersion = metaData != null ? metaData.getInt("TYP_BATTLE_VERSION") : 0;
			DataCenter.getDataCenter().setGameBattleVersion(battleVersion);

		} catch (PackageManager.NameNotFoundException e) {
			XLog.e("没有TYP_BATTLE_VERSION数据");
		}
		// Scans the installed packages for the game's and stores its versionCode as a string in
		// Config.mGameVersionCode; any exception during the scan is ignored.
		List<PackageInfo> apps = getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		try {
			for(PackageInfo app : apps){
				if(app.packageName.equals(DataCenter.getDataCenter().getGamePackage())){
					Config.mGameVersionCode = String.valueOf(app.versionCode);
				}
			}
		} catch (Exception e1) {}
		// Runs last so the screen values follow the orientation just stored.
		setOrientation();
	}
	
}
