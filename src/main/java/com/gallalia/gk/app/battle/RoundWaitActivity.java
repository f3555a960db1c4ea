/*
 * Shows the waiting screen between rounds of a PK match and decides where the player goes next.
 * onCreate builds the views, shows the remaining-battle count as digit images and marks the
 * current stage, then starts a poll. getRoundWaitData fetches a RoundResult, and updateUI redraws
 * the count and schedules the next fetch while battles remain. Once none remain, delayed tasks
 * hide the unfinished panel and then run handlePromotion, which opens rematching on promotion or
 * loads the final result page otherwise. The progress dialog is shared by the first fetch and the
 * final-result fetch.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.NonFreeMatchResult;
import com.gallalia.gk.model.battle.RoundResult;
import com.gallalia.gk.model.battle.Step;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

/**
 * 类描述:每轮PK等待页
 */
public class RoundWaitActivity extends FatherFragmentActivity{
	private ProgressDialog mDialog;
	/**
	 * Runs the delayed poll and end-of-round tasks on the thread that created the activity, which
	 * is the UI thread.
	 */
	private Handler handler = new Handler();
	private LinearLayout mRemaining;
	private Button mMoreReward;
	private Button mMatchStatus;
	private RelativeLayout mUnfinish;
	private ImageView innings;
	
	/**
	 * Digit drawables indexed by the digit they show, so nums[7] draws a 7; they are used to spell
	 * out the remaining-battle count.
	 */
	private int[] nums = new int[]{R.drawable.rkgk_small_0
			,R.drawable.rkgk_small_1,R.drawable.rkgk_small_2
			,R.drawable.rkgk_small_3,R.drawable.rkgk_small_4
			,R.drawable.rkgk_small_5,R.drawable.rkgk_small_6
			,R.drawable.rkgk_small_7,R.drawable.rkgk_small_8
			,R.drawable.rkgk_small_9};
	
	/**
	 * Stage markers for matches with three or two stages, indexed by the position of the current
	 * stage in the progress list.
	 */
	private int[] innings3 = {R.drawable.rkgk_star_3_wait_1
			,R.drawable.rkgk_star_3_wait_2,R.drawable.rkgk_star_3_wait_3};
	private int[] innings2 = {R.drawable.rkgk_star_2_wait_1
			,R.drawable.rkgk_star_2_wait_2};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_round_wait);
		findViews();
		initUI();
		getRoundWaitData(true);
	}
	
	/**
	 * Swallows the Back key's release, where Activity normally triggers back navigation, so the
	 * player cannot leave while waiting; the key press and all other keys pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void findViews(){
		mRemaining = (LinearLayout) findViewById(R.id.remaining);
		mMoreReward = (Button) findViewById(R.id.more_reward);
		mMatchStatus = (Button) findViewById(R.id.match_status);
		mUnfinish = (RelativeLayout) findViewById(R.id.unfinish);
		innings = (ImageView) findViewById(R.id.inning);
	}
	
	private void initUI(){
		mDialog = ProgressDialog.newInstance();
		mDialog.setTips(getResources().getString(R.string.rkgk_wait));
		
		mMoreReward.setOnClickListener(new SoundClickListener(){

			@Override
			public void onSoundClick(View v) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				MoreRewardFragment.newInstance().show(ft, "morereward");
			}
			
		});
		
		mMatchStatus.setOnClickListener(new SoundClickListener(){
			@Override
			public void onSoundClick(View v) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				RankInBattleFragment mDialog = new RankInBattleFragment();
				mDialog.show(ft, "rank_in_battle");
			}
		});
		
		//初始化剩余场次UI
		ImageView imageView = new ImageView(RoundWaitActivity.this);
		// Shows 0 until the first RoundResult arrives and updateUI replaces it.
		imageView.setImageResource(nums[0]);
		mRemaining.addView(imageView);
		
		GacObjectList<Step> matchInnings = BattleData.getInstance().getSignUp().getProgressInfo();
		int currentBattleNum = BattleData.getInstance().getmCurrentBattleNum();
		
		int size = matchInnings.size();
		// Finds the stage holding the current battle by adding up each stage's inning count and
		// matching the running total against currentBattleNum. For stages [2, 3, 1] and battle 5:
		// 2 ≠ 5, so the total becomes 2; then 3 + 2 = 5, so innings3[1] is shown. Other list
		// sizes, or no match, leave the layout's default image.
		if(size == 3 || size == 2){
			int totle = 0;
			for(int i=0; i<matchInnings.size(); i++){
				if((matchInnings.get(i).getInning() + totle) == currentBattleNum){
					if(size == 3){
						innings.setImageResource(innings3[i]);
					}else if(size == 2){
						innings.setImageResource(innings2[i]);
					}
					// Stops at the first matching stage; nothing follows the loop in this method.
					return;
				}
				totle = totle + matchInnings.get(i).getInning();
			}
		}
	}

	private void updateUI(final RoundResult roundResult){ 
			mRemaining.removeAllViews();
			// Splits the count into single-character strings, one per digit, so 12 becomes "1" and
			// "2" and draws nums[1] then nums[2].
			String[] remainNum = (roundResult.getUnfinishBattleNum()+"").split("");

			for(int i=0; i<remainNum.length; i++){
				// split("") can yield an empty leading element, which has no digit to draw.
				if(remainNum[i].length() == 0) continue;
				ImageView imageView = new ImageView(RoundWaitActivity.this);
				imageView.setImageResource(nums[Integer.valueOf(remainNum[i])]);
				mRemaining.addView(imageView);
			}
			// While battles remain, schedules another silent fetch; updateUI runs again on its
			// result, which forms the poll loop.
			if(roundResult.getUnfinishBattleNum() >= 1){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getRoundWaitData(false);
					}

				}, getUpdateTime(roundResult.getUnfinishBattleNum())*1000);
			}else {
				// With none left, the unfinished panel is hidden after remainTime seconds, and
				// promotion is handled five seconds after that.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mUnfinish.setVisibility(View.INVISIBLE);
					}
				}, roundResult.getRemainTime()*1000);
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handlePromotion(roundResult);
					}
				}, roundResult.getRemainTime()*1000 + 5000);
			}
	}
	
	/**
	 * Poll interval in seconds: 10 or more remaining gives 10, 5 to 9 gives 5, and fewer than 5
	 * gives 2, so polling speeds up near the end of the round.
	 */
	private int getUpdateTime(int unfinishBattleNum){
		if(unfinishBattleNum < 10){
			if(unfinishBattleNum < 10 && unfinishBattleNum >= 5){
				return 5;
			}else {
				return 2;
			}
		}else {
			return 10;
		}
	}
	
	/**
	 * Shows the server's result tip, then on promotion opens ReMatchingActivity and closes this
	 * screen; otherwise it fetches the final ranking and hands its JSON to
	 * NonFreeMatchResultActivity under "nonFreeMatchResult".
	 */
	private void handlePromotion(RoundResult roundResult){
		ToastUtils.showToast(roundResult.getResultTips(), RoundWaitActivity.this);
		if(roundResult.getPromotion()){//晋级成功
			XLog.i("晋级成功，开始重新匹配对手");
			startActivity(new Intent(RoundWaitActivity.this,ReMatchingActivity.class));
			finish();
		}else{//晋级失败 查询最终排名
			XLog.i("晋级失败，进入最终结果页");
			mDialog.show();
			BattleModule.getNonFreeMatchResult(new BattleHttpRequestCallback<NonFreeMatchResult>(){
				@Override
				public void onSuccess(NonFreeMatchResult result) {
					mDialog.dismiss();
					Intent intent = new Intent(RoundWaitActivity.this, NonFreeMatchResultActivity.class);
					intent.putExtra("nonFreeMatchResult", result.getInnerJSONObject().toString());
					RoundWaitActivity.this.startActivity(intent);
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

	}
	
	/**
	 * flag is true only for the first load from onCreate, so the progress dialog appears then and
	 * later polls run without it.
	 */
	private void getRoundWaitData(boolean flag){
		if(flag){
			mDialog.show();
		}
		
		BattleModule.getRoundResult(new BattleHttpRequestCallback<RoundResult>(){

			@Override
			public void onSuccess(RoundResult result) {
				mDialog.dismiss();
				updateUI(result);
			}
			
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mDialog.dismiss();
				super.onFailure(restCode, throwable);
			}
		});
		
	}
}
