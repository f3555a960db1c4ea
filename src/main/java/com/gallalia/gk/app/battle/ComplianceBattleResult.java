/*
 * Shows the outcome of one round of a compliance battle and then either starts the next round or
 * moves on to the final result. The round result comes in as a JSON string extra, while both
 * players' identities and round counters come from the BattleClient and BattleData singletons. The
 * result animation plays first; when it finishes, it starts the ComplianceProgress animation. The
 * progress listener then runs one of three paths: play a ready-go animation and relaunch the game
 * through continueBattle, fetch the final result and open ComplianceFinalResultActivity through
 * matchFinish, or simply hide the result layout.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.defanimation.AnimationView;
import com.gallalia.gk.defanimation.DefAnimationListener;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.ComplianceFinalResult;
import com.gallalia.gk.model.battle.ComplianceSingleResult;
import com.gallalia.gk.model.battle.Step;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.widget.ComplianceProgress;
import com.gallalia.gk.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceBattleResult extends FatherFragmentActivity {
	private ImageView mMyAvatar,mOponentAvatar;
	private TextView mMyNickname,mOponentNickname,mMyIq,mMyRecord,mOpponentIq,mOpponentRecord,current;
	private LinearLayout mMyScore,mResultLayout,mOpponentScore;
	private AnimationView animationView;
	/**
	 * Entry i is the image for digit i, so each digit character of the score string can index this
	 * array directly.
	 */
	private int[] nums={R.drawable.rkgk_battle_result_0,R.drawable.rkgk_battle_result_1,R.drawable.rkgk_battle_result_2,R.drawable.rkgk_battle_result_3,R.drawable.rkgk_battle_result_4,R.drawable.rkgk_battle_result_5,R.drawable.rkgk_battle_result_6,R.drawable.rkgk_battle_result_7,R.drawable.rkgk_battle_result_8,R.drawable.rkgk_battle_result_9};
	private ComplianceSingleResult mBattleResult;
	private ProgressDialog mDialog;
      private AnimationView mMyAvatarBg;
      private AnimationView mOpponentAvatarBg;
      private ComplianceProgress progress;
      private AnimationView readyGo;
      /**
       * Both counters come from BattleData and decide whether the progress view may move on to a
       * next round.
       */
      private int currentBattleNum,totleBattleNum;
      private RelativeLayout root; 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_compliance_battle_result);
		
		findViews();
		initUI();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key-up is consumed while key-down passes through; since Activity runs its
		// default back handling on key-up, the back key cannot leave this screen.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if(event.getAction()==KeyEvent.ACTION_UP){
				return true;
			}else return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		// readyGo is created only in the all-finished branch of the progress listener, so it can
		// still be null here, unlike the views taken from the layout.
		animationView.recycleBitmap();
		mMyAvatarBg.recycleBitmap();
		mOpponentAvatarBg.recycleBitmap();
		if(readyGo!=null){
			readyGo.recycleBitmap();
		}
		super.onDestroy();
	}
	private void findViews() {
		root=(RelativeLayout) findViewById(R.id.root);
		mMyAvatar=(ImageView) findViewById(R.id.my_avatar);
		mOponentAvatar=(ImageView) findViewById(R.id.opponent_avatar);
		mMyNickname=(TextView) findViewById(R.id.my_nickname);
		mOponentNickname=(TextView) findViewById(R.id.opponent_nickname);
		mMyIq=(TextView) findViewById(R.id.my_iq);
		mMyRecord=(TextView) findViewById(R.id.my_record);
		mOpponentIq=(TextView) findViewById(R.id.opponent_iq);
		mOpponentRecord=(TextView) findViewById(R.id.opponent_record);
		current=(TextView) findViewById(R.id.current);
		mMyScore=(LinearLayout) findViewById(R.id.my_score);
		mResultLayout=(LinearLayout) findViewById(R.id.result_layout);
		mOpponentScore=(LinearLayout) findViewById(R.id.opponent_score);
		animationView=(AnimationView) findViewById(R.id.animationview);
		mMyAvatarBg=(AnimationView) findViewById(R.id.my_avatar_bg);
		mOpponentAvatarBg=(AnimationView) findViewById(R.id.opponent_avatar_bg);
		progress=(ComplianceProgress) findViewById(R.id.progress);
	}
	
	private void initUI() {
		try {
			// The single-round result arrives as a JSON string under the extra "battleResult".
			mBattleResult=GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("battleResult")), ComplianceSingleResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A loss switches to the losing animation file; a win keeps the animation already set on
		// the layout view.
		if(!mBattleResult.getWin()){
			animationView.setAnimationFilePath("animation/free_lose.anu");
		}
		
		// The player's own identity comes from BattleClient and the opponent's from BattleData;
		// both avatars pass through the rounding listener below.
		mMyNickname.setText(BattleClient.getInstance().getPlayer().getNickname());
		ImageLoader.getInstance().displayImage(BattleClient.getInstance().getPlayer().getAvatar().toString(),
				mMyAvatar, mImageLoadingListener);
		mOponentNickname.setText(BattleData.getInstance().getOponent().getNickname());
		ImageLoader.getInstance().displayImage(BattleData.getInstance().getOponent().getAvatar().toString(),
				mOponentAvatar, mImageLoadingListener);
		
		// Concatenating with "" turns the number into text; passing an int to setText would treat
		// it as a string resource id.
		mMyIq.setText(""+mBattleResult.getMyIq());
		
		mMyRecord.setText(mBattleResult.getMyRecord());
		mOpponentIq.setText(""+mBattleResult.getOpponentIq());
		mOpponentRecord.setText(mBattleResult.getOpponentRecord());
		
		// The result is expected to read "mine:opponent's", with one image per digit on each side.
		String result=mBattleResult.getResult();
              
		// Worked example: "12:3" splits into "12" and "3"; "12" becomes the digits "1" and "2",
		// which add nums[1] then nums[2] to mMyScore, and "3" adds nums[3] to mOpponentScore.
		String[] scores=result.split(":");
		String[] s1=scores[0].split("");
		for(int i=0;i<s1.length;i++){
			// Skips any empty piece that split("") can produce, which Integer.valueOf could not
			// parse.
			if(s1[i].length() == 0) continue;
			ImageView score=new ImageView(this);
			score.setImageResource(nums[Integer.valueOf(s1[i])]);
			mMyScore.addView(score);
		}
		String[] s2=scores[1].split("");
		for(int i=0;i<s2.length;i++){
			if(s2[i].length() == 0) continue;
			ImageView score=new ImageView(this);
			score.setImageResource(nums[Integer.valueOf(s2[i])]);
			mOpponentScore.addView(score);
		}
		animationView.setAnimationListener(new DefAnimationListener() {
			
			@Override
			public void onRepeatOver() {
			}
			
			@Override
			public void onFinish() {
				// When the result animation ends, the view switches to animation id 1 with loop
				// set to 0, and only then does the progress animation start.
				animationView.setAnimationId(1);
				animationView.setLoop(0);
				progress.startAnimation();
				
			}
		});
		
		currentBattleNum=BattleData.getInstance().getmCurrentBattleNum();
		// The total number of rounds is the inning of the first Step in the sign-up progress info.
		totleBattleNum=((Step) BattleData.getInstance().getSignUp().getProgressInfo().get(0)).getInning();
		progress.setProgressInfo(BattleData.getInstance().getComplianceProgress());
		// Moving on is allowed only when rounds remain and the battle was not terminated (flag 1);
		// for example, round 3 of 3 switches goToNext off, so the listener later calls
		// matchFinish.
		if(currentBattleNum<totleBattleNum&&mBattleResult.getTerminated()!=1){
			
		}else{
			progress.setGoToNext(false);
		}
		progress.setOnFinishListener(new ComplianceProgress.OnFinishListener() {

			@Override
			public void onFinish(boolean allFinish) {
				// The ready-go animation is centred at half the display's width and height, and
				// its finish starts the next game.
				if (allFinish) {
					animationView.setVisibility(View.GONE);
					mMyAvatarBg.setVisibility(View.VISIBLE);
					mOpponentAvatarBg.setVisibility(View.VISIBLE);
					Display display = getWindowManager().getDefaultDisplay();
					int height = display.getHeight();
					int width = display.getWidth();
					readyGo=new AnimationView(ComplianceBattleResult.this, width/2, height/2, -1, "animation/readygo.anu");
					readyGo.setAnimationListener(new DefAnimationListener() {
						
						@Override
						public void onRepeatOver() {
						}
						
						@Override
						public void onFinish() {
							continueBattle();
						}
					});
					root.addView(readyGo);
					((BiBiApplication)getApplication()).soundPlayer.playSound("ready go");
				}else {
					// Without all-finished, a progress view that may not move on leads to the
					// final result; otherwise only the result layout is hidden.
					if(!progress.getGoToNext()){
						matchFinish();
					}else {
						mResultLayout.setVisibility(View.INVISIBLE);
					}
				}
				
			}
		});
		// For round 2 of 5 this reads "第2-5局结束".
		current.setText("第"+currentBattleNum+"-"+totleBattleNum+"局结束");
	}
	
	
	private void continueBattle() {
		// The static flag is set before the game is relaunched so BattleCenter sees a battle in
		// progress.
		BattleCenter.isBattleStarted = true;
		Bundle bundle = new Bundle();
		// The bundle carries the match level, flag 1, and the package, activity and action needed
		// to start the game again.
		bundle.putString("rkgk_flag_battle_level", BattleData.getInstance().getCurrentMatch().getMatchDemand());
		bundle.putInt("flag", 1);
		bundle.putString("packagename", DataCenter.getDataCenter().getGamePackage());
		bundle.putString("activityname", DataCenter.getDataCenter().getGameActivity());
		bundle.putString("action", Intent.ACTION_VIEW);
		BattleClient.getInstance().startGame(bundle);
		// Finishing keeps this screen off the back stack once the game has started again.
		finish();
		
	}
	private void matchFinish() {
		mDialog=ProgressDialog.newInstance();
		mDialog.setTips(getResources().getString(R.string.rkgk_wait));
		mDialog.show();
		// On success the final result travels as its JSON string under "finalResult"; on failure
		// the screen closes without showing it.
		BattleModule.getComplianceFinalResult(new BattleHttpRequestCallback<ComplianceFinalResult>(){

			@Override
			public void onSuccess(ComplianceFinalResult result) {
				mDialog.dismiss();
				Intent intent=new Intent(ComplianceBattleResult.this,ComplianceFinalResultActivity.class);
				intent.putExtra("finalResult", result.getInnerJSONObject().toString());
				startActivity(intent);
				finish();
			}
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mDialog.dismiss();
				finish();
				super.onFailure(restCode, throwable);
			}
			
		});
	}
	
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		// Replaces the loaded avatar with a rounded-corner copy, using a radius of 12 converted by
		// AppUtils.getPixels; the other callbacks are empty, so a failed load leaves the view
		// unchanged.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageBitmap(ImageUtil.toRoundCorner(loadedImage, AppUtils.getPixels(12, ComplianceBattleResult.this)));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
