/*
 * Signs up for a compliance match: onClick shows the progress dialog and requests the sign-up. On
 * success it stores the match, the sign-up result and battle number 0 in BattleData, and builds
 * the compliance progress array. On failure the parent handling runs first, and then codes 10005
 * and 12019 open FailedSignUpDialog with this same callback, so a retry lands here again.
 */
package com.gallalia.gk.battle;

import android.app.Activity;

import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.battle.Step;

public class SignUpComplianceListener extends SignUpListener {

	BattleHttpRequestCallback<SignUp> mCallback = new BattleHttpRequestCallback<SignUp>() {
		@Override
		public void onSuccess(SignUp result) {

			if (!context.isFinishing()) {
				dialog.dismiss();
				// 初始化用户信息
				initPlayer();
				// 当前match在BattleData中的设置
				BattleData.getInstance().setCurrentMatch(result.getMatchInfo());
				BattleData.getInstance().setSignUp(result);
				BattleData.getInstance().setmCurrentBattleNum(0);
				// The array length comes from the first progress entry, which must exist: an
				// inning count of 3 gives {3, 3, 3}.
				int totleBattleNum = result.getProgressInfo().get(0).getInning();
				int[] progressInfo = new int[totleBattleNum];
				for (int i = 0; i < totleBattleNum; i++) {
					progressInfo[i] = 3;
				}
				BattleData.getInstance().setComplianceProgress(progressInfo);
			}
		}

		@Override
		public void onFailure(int restCode, Throwable throwable) {
			super.onFailure(restCode, throwable);
			// 这里的dialog为父类
			dialog.dismiss();
			// For both codes below, the exception message is passed where the dialog expects a
			// competition id.
			if (restCode == 10005) {
				// 余额不足弹窗
				FailedSignUpDialog dialog = new FailedSignUpDialog(HallActivity.mCurrentActivity, restCode,
						throwable.getMessage(), 0, mCallback);
				dialog.show();
			} else if (restCode == 12019) {
				FailedSignUpDialog dialog = new FailedSignUpDialog(HallActivity.mCurrentActivity, restCode,
						throwable.getMessage(), 0, mCallback);
				dialog.show();
			}

		}
	};

	public SignUpComplianceListener(Activity context, String competitionSystemId) {
		super(competitionSystemId, context);
	}

	@Override
	public void onClick() {
		dialog.show();
		BattleModule.signUp(competitionSystemId, mCallback);
	}
}
