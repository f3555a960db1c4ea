/*
 * Signs up for a free match after two checks: the game signature flag must be set, and the game
 * app must be running. If the game is not running, it is launched instead of signing up. A
 * successful sign-up stores the match in BattleData and opens MatchingActivity. Codes 10005 and
 * 12019 open FailedSignUpDialog with this callback, and any other failure goes to the parent
 * handling.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.gallalia.gk.Config;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.battle.MatchingActivity;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ToastUtils;

public class SignUpFreeListener extends SignUpListener {

	BattleHttpRequestCallback<SignUp> mCallback = new BattleHttpRequestCallback<SignUp>() {
		@Override
		public void onSuccess(SignUp result) {

			// Nothing is stored or opened if the activity finished before the reply arrived.
			if (!context.isFinishing()) {
				dialog.dismiss();
				// 初始化用户信息
				initPlayer();
				XLog.i("msg", "-------SignUpFreeListener: " + result.getMatchInfo());
				// 当前match在BattleData中的设置
				BattleData.getInstance().setCurrentMatch(result.getMatchInfo());
				BattleData.getInstance().setSignUp(result);
				BattleData.getInstance().setmCurrentBattleNum(0);
				Intent intent = new Intent(context, MatchingActivity.class);
				context.startActivity(intent);
				// The current activity is finished unless it is HallActivity, compared by full
				// class name, so the hall stays in the back stack under the matching screen.
				if (!context.getComponentName().getClassName().equals("com.gallalia.gk.app.HallActivity")) {
					context.finish();
				}
			}
		}

		@Override
		public void onFailure(int restCode, Throwable throwable) {
			dialog.dismiss();
			if (restCode == 10005) {
				// 余额不足弹窗
				FailedSignUpDialog dialog = new FailedSignUpDialog(HallActivity.mCurrentActivity, restCode,
						throwable.getMessage(), 0, mCallback);
				dialog.show();
			} else if (restCode == 12019) {
				FailedSignUpDialog dialog = new FailedSignUpDialog(HallActivity.mCurrentActivity, restCode,
						throwable.getMessage(), 0, mCallback);
				dialog.show();
			} else {
				super.onFailure(restCode, throwable);
			}
		}
	};

	public SignUpFreeListener(Activity context, String competitionSystemId) {
		super(competitionSystemId, context);
	}

	@Override
	public void onClick() {

		// 报名前判断游戏签名是否正确，游戏是否在运行
		if (!Config.getInstance().mCurrentGameSigIsRight) {
			// 当前游戏安全验证不通过，请您从正规渠道下载游戏！
			ToastUtils.showToast("当前游戏安全验证不通过，请您从正规渠道下载游戏！", context);
		} else if (!AppUtils.isAppIsRunning(context, DataCenter.getDataCenter().getGamePackage())) {
			// Launch failures, such as the package not being installed, are caught and shown as a
			// toast.
			try {
				ComponentName componentName = new ComponentName(DataCenter.getDataCenter().getGamePackage(),
						DataCenter.getDataCenter().getGameActivity());
				Intent intent = new Intent();
				intent.setComponent(componentName);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showToast("游戏不存在，请检查是否已安装游戏", context);
			}
		} else {
			// The dialog is skipped for a finishing activity, but the sign-up request is still
			// sent.
			if (!context.isFinishing())
				dialog.show();
			BattleModule.signUp(competitionSystemId, mCallback);
		}
	}
}
