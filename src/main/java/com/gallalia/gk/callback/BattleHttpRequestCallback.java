/*
 * Serves as the base for battle REST callbacks: subclasses supply onSuccess, and onFailure decides
 * where the user goes after a failed request. Error -1 and any code other than 12031 send the user
 * back to the hall, clear the battle-started flag, mark the disconnect as self-initiated and close
 * the battle client connection. Code 12031 instead reopens the match screen for the current
 * competition system and leaves the connection alone.
 */
package com.gallalia.gk.callback;

import android.content.Context;
import android.content.Intent;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.battle.ActivityMatchActivity;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.widget.ToastUtils;

public abstract class BattleHttpRequestCallback<T extends GacObject> implements RestCallback<T>{
	
	
	
	@Override
	public abstract void onSuccess(T result);

	@Override
	public void onFailure(int errorCode, Throwable throwable) {
		Context context = GKClient.getInstance().getApplicationContext();
		if(errorCode == -1){//客户端未连接网络回调本方法时报-1错误码
			Intent intent = new Intent(context,HallActivity.class);
			// NEW_TASK is needed because the screen is started from the application context rather
			// than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			BattleCenter.isBattleStarted = false;
			BattleCenter.disconnectInitiative = true;
			BattleClient.getInstance().disConnect();
			
			// The -1 branch and the fallback branch differ only in the toast: a fixed no-network
			// string here, the throwable's message below.
			ToastUtils.showToast(context.getResources().getString(R.string.rkgk_nonetwork),context);
		}
		else if(errorCode == 12031){//返回比赛页面
			Intent intent = new Intent(context,ActivityMatchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Requires a current match in BattleData, since its competition system id tells the
			// match screen what to show.
			String competitionSystemId = BattleData.getInstance().getCurrentMatch().getCompetitionSystemId();
			intent.putExtra("competitionSystemId", competitionSystemId);
			context.startActivity(intent);
			ToastUtils.showToast(throwable.getMessage(),context);
		}
		else {
			Intent intent = new Intent(context,HallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			BattleCenter.isBattleStarted = false;
			BattleCenter.disconnectInitiative = true;
			BattleClient.getInstance().disConnect();
			
			ToastUtils.showToast(throwable.getMessage(),context);
		}		
	}
}
