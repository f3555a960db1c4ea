/*
 * Handles taps on the sign-up panel before entry. If the game package stored in DataCenter is not
 * running, it launches the game's activity and stops there. Otherwise it checks the cheat-plugin
 * list cached in BiBiApplication.plugList, fetching and caching it first when absent, and calls
 * the abstract onClick only when no listed plugin is running. Subclasses use the progress dialog
 * built here and call initPlayer to copy the stored identity into BattleClient's player.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PlugModule;
import com.gallalia.gk.model.plug.Plug;
import com.gallalia.gk.model.plug.PlugList;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

/**
 * 描述：报名面板的报名操作监听
 */
public abstract class SignUpListener extends SoundClickListener{

	protected Activity context;
	/**
	 * Created in the constructor with the wait text; this class never shows it, and subclasses
	 * show and dismiss it around their requests.
	 */
	protected ProgressDialog dialog;
	
	public SignUpListener(String competitionSystemId, Activity context){
		this.competitionSystemId = competitionSystemId;
		this.context = context;
		dialog = ProgressDialog.newInstance();
		dialog.setTips(context.getResources().getString(com.gallalia.gk.R.string.rkgk_wait));
	}

	protected String competitionSystemId;
	
	/**
	 * Copies the user id, nickname and avatar from DataCenter into the BattleClient player;
	 * subclasses call it once sign-up succeeds.
	 */
	protected void initPlayer(){
		BattleClient.getInstance().getPlayer().setRkUid(DataCenter.getDataCenter().getRKUid());
		BattleClient.getInstance().getPlayer().setNickname(DataCenter.getDataCenter().getNickname());
		BattleClient.getInstance().getPlayer().setAvatar(Uri.parse(DataCenter.getDataCenter().getAvatar()));
	}
	
	@Override
	public void onSoundClick(View v) {
		// 判断游戏是否运行？
		if(!AppUtils.isAppIsRunning(context, DataCenter.getDataCenter().getGamePackage())){
			try {
				ComponentName componentName = new ComponentName(DataCenter.getDataCenter().getGamePackage(),
						DataCenter.getDataCenter().getGameActivity());
				Intent intent = new Intent();
				intent.setComponent(componentName);
				// This branch never reaches onClick, so once the game is running the user has to
				// tap again to sign up.
				intent.putExtra("autoStartGameCenterFlag", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showToast("游戏不存在，请检查是否已安装游戏", context);
			}

		}else{
			if(BiBiApplication.plugList!=null){
				if(!checkPlug()){
					onClick();
				}
			}else{
				
				// With no cached list it is fetched and stored, so later taps skip the request; on
				// failure only a toast is shown and onClick is not called.
				PlugModule.getPlugList(new RestCallback<PlugList>() {
	                @Override
	                public void onSuccess(PlugList result) {
	                	 BiBiApplication.plugList = result;
	                	if(!checkPlug()){
	 	  				    onClick();
	 	  			    }
	                }
	                @Override
	                public void onFailure(int restCode, Throwable message) {
	                	ToastUtils.showToast(message.getMessage(), context);
	                }
	            });
				
			}
		}
	}
	
	
    /**
     * 外挂检测
     */
    private boolean checkPlug(){
    	
		// Returns true at the first listed package found running, after toasting its name; an
		// empty list returns false. plugList must be non-null, which both callers ensure.
		for(Plug plug : BiBiApplication.plugList.getPlug()){
			if(AppUtils.isAppRunningByProcesse(context, plug.getPackage())){
				ToastUtils.showToast("检测到您使用了<"+plug.getName() + ">,为了维护公平的对战环境，请关闭后重试！", context);
				return true;
			}
		}
		
	  return false;
    }
		
	
	/**
	 * 参赛
	 */
    protected abstract void onClick();
}
