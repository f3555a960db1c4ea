/*
 * Signs up for a paid competition once the base class's game and cheat checks pass. onClick
 * refuses entry when the game signature check in Config failed, sends BattleModule.signUp with the
 * progress dialog shown when the game is running, and otherwise launches the game. mCallback
 * handles the reply: on success it stores the match and sign-up in BattleData, on two specific
 * codes it opens FailedSignUpDialog, and on any failure it can finish the activity.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.gallalia.gk.Config;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.ToastUtils;

/**
 * 描述：报名面板的报名操作监听
 */
public class SignUpNonFreeListener extends SignUpListener{
	
	private OnSignUpImmediateSuccess listener;
	/**
	 * Set by closeOnFailure; when true, every failure finishes the activity after the failure
	 * handling below.
	 */
	private boolean failClose = false;
	public interface OnSignUpImmediateSuccess{
		public void onSignUpImmediateSuccess();
	}
	
	public SignUpNonFreeListener(Activity context, String competitionSystemId){
		super(competitionSystemId, context);
	}
	
	public SignUpNonFreeListener(Activity context, String competitionSystemId, OnSignUpImmediateSuccess listener){
		super(competitionSystemId, context);
		this.listener = listener;
	}
	
	public void closeOnFailure(boolean yes){
		failClose = yes;
	}
	
	@Override
	public void onClick(){
		if(!Config.getInstance().mCurrentGameSigIsRight)
		{
			ToastUtils.showToast("当前游戏安全验证不通过，请您从正规渠道下载游戏！", context);
			return;
		}
		
		// The game is checked again because on the cheat-list request path time passes between the
		// base class's check and this call.
		if(AppUtils.isAppIsRunning(context, DataCenter.getDataCenter().getGamePackage())){
			dialog.show();
			BattleModule.signUp(competitionSystemId, mCallback);
		}else{
			try {
				ComponentName componentName = new ComponentName(DataCenter.getDataCenter().getGamePackage(),
						DataCenter.getDataCenter().getGameActivity());
				Intent intent = new Intent();
				intent.setComponent(componentName);
				// Unlike the base class launch, no autoStartGameCenterFlag extra is added here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showToast("游戏不存在，请检查是否已安装游戏", context);
			}
		}
		
	}

	
	BattleHttpRequestCallback<SignUp> mCallback = new BattleHttpRequestCallback<SignUp>(){

        @Override
        public void onSuccess(SignUp result) {
    	if(!context.isFinishing())
    	  	{
    		dialog.dismiss();   		
    		initPlayer();		
    		// The listener runs before BattleData is updated, so it still sees the previous match
    		// and sign-up.
    		if(listener!=null){
    			listener.onSignUpImmediateSuccess();
    		}
    		BattleData.getInstance().setCurrentMatch(result.getMatchInfo());
    		BattleData.getInstance().setSignUp(result);
    		// The battle counter restarts at 0 for the new sign-up.
    		BattleData.getInstance().setmCurrentBattleNum(0);			
    	    	}
        }

        @Override
        public void onFailure(int restCode, Throwable message) {
       
        	dialog.dismiss();
	           // Both codes open FailedSignUpDialog over HallActivity.mCurrentActivity and hand it
	           // mCallback; the local named dialog hides the progress dialog field, which was
	           // already dismissed above.
	           if(restCode==10005){
	        	   FailedSignUpDialog dialog = new FailedSignUpDialog(HallActivity.mCurrentActivity, restCode, message.getMessage(), 0, mCallback);
                   dialog.show();
	           }else if(restCode==12019){
	        	   FailedSignUpDialog dialog = new FailedSignUpDialog(HallActivity.mCurrentActivity, restCode, message.getMessage(), 0, mCallback);
                   dialog.show();
	           }else{
	            	// Any other code falls back to the default handling of
	            	// BattleHttpRequestCallback.
	            	super.onFailure(restCode, message);         
	            }
	           
	        if(failClose){
	        	context.finish();
	        }
           
        }
        
	};
}
