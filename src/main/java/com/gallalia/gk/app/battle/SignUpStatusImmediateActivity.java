/*
 * Shows the waiting screen of an instant PK match after sign-up, until enough players join or the
 * player leaves. initUI fills in the match details and, when there are several reward tips, starts
 * a thread that swaps the shown tip every two seconds; startUpdateProgress polls the sign-up count
 * every two seconds. A start flag from the server opens MatchingBattleActivity, while a non-blank
 * cancel tip returns to MainActivity. Leaving by the sign-out button, the Back key, or an onStop
 * not caused by this code runs backToHall, which disconnects, signs out and returns to
 * MainActivity.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.R;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.match.MatchDescFragment;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.battle.SignOut;
import com.gallalia.gk.model.battle.SignUp;
import com.gallalia.gk.model.battle.SignUpNum;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.widget.SuperManProgress;
import com.gallalia.gk.widget.ToastUtils;

import java.util.concurrent.TimeUnit;

/**
 * 即时PK赛火速开赛
 * 
 */
public class SignUpStatusImmediateActivity extends FatherFragmentActivity {
	private SuperManProgress progress;
	private TextView require;
	private TextView iconDesc;
	private TextView tips;
	private TextView title;
	private ImageView iconType;
	/**
	 * Keeps the sign-up poll loop running; it is cleared by backToHall, a failed poll or the match
	 * starting.
	 */
	private boolean isUpdateProgress = true;
	/**
	 * Set before this screen finishes itself, so the onStop that follows does not sign out a
	 * second time.
	 */
	private boolean finishIniative = false;

	private SignUp mSignUp;
	private Match mMatch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_sign_up_status);
		
		findViews();
		initUI();
		startUpdateProgress();
	}

	/**
	 * Any other stop, such as moving to the background, is treated as leaving the match.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(!finishIniative){
			backToHall();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the loop of the tip rotation thread.
		refreshTipStatus = false;
	}
	
	/**
	 * Stops polling, flags the disconnect as started here before closing the battle client, and
	 * asks the server to sign out of the current match. The sign-out toast is shown only when the
	 * match demand is not "免费", with the demand placed into rkgk_signout_tips. The next screen
	 * starts without waiting for the sign-out result.
	 */
	private void backToHall() {
		isUpdateProgress = false;
		
		BattleCenter.disconnectInitiative = true;
		BattleClient.getInstance().disConnect();

		BattleModule.signOut(new BattleHttpRequestCallback<SignOut>(){
			@Override
			public void onSuccess(SignOut result) {
				if(!BattleData.getInstance().getCurrentMatch().getMatchDemand().equals("免费")){
					ToastUtils.showToast(String.format(getResources().getString(R.string.rkgk_signout_tips)
							,BattleData.getInstance().getCurrentMatch().getMatchDemand()
							),SignUpStatusImmediateActivity.this);
				}
			}
		}, BattleData.getInstance().getCurrentMatch().getCompetitionSystemId() ,BattleData.getInstance().getSignUp().getMatchId());

		// Set before finish() so that onStop does not call back into this method.
		finishIniative = true;
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The Back key's release leaves the match through backToHall; the event still reaches the
	 * default handling afterwards.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			backToHall();
		}
		return super.dispatchKeyEvent(event);
	}

	private void findViews() {
		require = (TextView) findViewById(R.id.require);
		iconDesc = (TextView) findViewById(R.id.icon_desc);
		tips = (TextView) findViewById(R.id.tips);
		iconType = (ImageView) findViewById(R.id.icon_type);
		progress = (SuperManProgress) findViewById(R.id.progress);
		title = (TextView) findViewById(R.id.title);

		findViewById(R.id.sign_out).setOnClickListener(listener);
		findViewById(R.id.how_to_promotion).setOnClickListener(listener);
		findViewById(R.id.more_reward).setOnClickListener(listener);
	}

	private String[] tipMsgs;
	private Handler handler = new Handler();
	private boolean refreshTipStatus = true;

	/**
	 * i starts at 0 and is raised before use, so the first run shows tipMsgs[1], since initUI
	 * already shows tipMsgs[0]; with three tips the order is 1, 2, 0, 1 and so on.
	 */
	private Runnable refreshtips = new Runnable() {
		int i = 0;
		@Override
		public void run() {
			i++;
			tips.setText(Html.fromHtml(tipMsgs[i % tipMsgs.length]));
		}
	};

	private void initUI() {
		mMatch = BattleData.getInstance().getCurrentMatch();
		mSignUp = BattleData.getInstance().getSignUp();
		// Tips come as one string separated by '|', which is escaped because split takes a regex.
		tipMsgs = mSignUp.getRewardExtDesc().split("\\|");
		title.setText(mMatch.getMatchMinPlayerNum() + "人PK赛");
		require.setText(mMatch.getMatchDemand() + "场");
		// Only icon type 0 changes the image; other values keep the layout's default.
		if(mSignUp.getIconType() == 0){
			iconType.setImageResource(R.drawable.rkgk_signup_status_reward_all);
		}
		iconDesc.setText(mSignUp.getIconDesc());
		tips.setText(Html.fromHtml(tipMsgs[0]));
		// The bar starts at one signed-up player out of the match's minimum player count.
		progress.setProgress(1);
		progress.setTotlePercentage(mMatch.getMatchMinPlayerNum());
		// A single tip never changes, so no rotation thread is needed. The thread only sleeps and
		// posts refreshtips, which leaves view changes to the UI thread.
		if(tipMsgs.length > 1) {
			new Thread(){
				public void run() {
					while(refreshTipStatus){
						try {
							TimeUnit.SECONDS.sleep(2);
						} catch (InterruptedException e) {
						}
						handler.post(refreshtips);
					}
				};
			}.start();
		}
	}

	private SoundClickListener listener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.sign_out) {
				backToHall();
			} else if (v.getId() == R.id.more_reward) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				MoreRewardFragment.newInstance().show(ft, "matchDesc");
			} else if (v.getId() == R.id.how_to_promotion) {
				// 进阶规则
				new MatchDescFragment(SignUpStatusImmediateActivity.this,
						BattleData.getInstance().getCurrentMatch()
								.getCompetitionSystemId()).show();
			}
		}
	};

	/**
	 * Polls the sign-up count in the background every 2000 ms while isUpdateProgress holds. The
	 * callback stores the started flag and the cancel tip in the task's fields and publishes the
	 * count; onProgressUpdate then runs on the UI thread, moves the bar and checks those fields.
	 */
	private void startUpdateProgress() {
		new AsyncTask<String, Integer, String>(){
			private boolean start = false;
			private String cancelTip = "";
			@Override
			protected String doInBackground(String... params) {
				while (isUpdateProgress) {
					BattleModule.getSignUpNum(new BattleHttpRequestCallback<SignUpNum>(){
						@Override
						public void onSuccess(SignUpNum result) {
							Integer[] integers = {result.getSignUpNum()};
							//更新进度
							publishProgress(integers);
							
							
							//判断状态比赛是否开始
							boolean started = result.getStarted();
							start = started;
							String cancelTip1 = result.getCancelTip();
							cancelTip = cancelTip1;
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							isUpdateProgress = false;
							super.onFailure(restCode, throwable);
						}
					});
					
					try {
						TimeUnit.MILLISECONDS.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.setProgress(values[0]);
				
				// A started match stops polling and opens MatchingBattleActivity with the sign-up
				// JSON under "signup".
				if(start){
					isUpdateProgress = false;
					Intent intent = new Intent(
							GKClient.getInstance().getApplicationContext(), MatchingBattleActivity.class);
					intent.putExtra("signup", mSignUp.getInnerJSONObject().toString());
					startActivity(intent);
					finishIniative = true;
					finish();
				}else if(cancelTip != null && !cancelTip.trim().equals("")){
					ToastUtils.showToast(cancelTip, SignUpStatusImmediateActivity.this);
					finishIniative = true;
					finish();
					Intent intent = new Intent(SignUpStatusImmediateActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			
		}.execute();
	}

}
