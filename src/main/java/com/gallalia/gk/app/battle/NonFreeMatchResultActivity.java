/*
 * Shows the final standing of a non-free match. It parses the "nonFreeMatchResult" extra in initUI
 * and draws, from that result, the rank crown or a loss layout, the rank digits, the player's
 * level and experience bar, and a reward grid of two rewards per row. After building the screen,
 * onCreate raises BattleCenter.disconnectInitiative and disconnects the battle client. The
 * continue button signs up again in a way that depends on the current match type. The back button
 * and the back key both only finish the activity.
 */
package com.gallalia.gk.app.battle;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.battle.SignUpFixedTimeListener;
import com.gallalia.gk.battle.SignUpNonFreeListener;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.NonFreeMatchResult;
import com.gallalia.gk.model.battle.RewardInfo;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NonFreeMatchResultActivity extends FatherFragmentActivity {

	private Button mContinueGameBtn;
	private Button mBackToHallBtn;
	private TextView mMyLevel;
	private TextView mMyAddExp;
	private TextView mNoReward;
	private ImageView mWinOrLose;
	private ImageView mDd;
	private ImageView mCrown;
	private LinearLayout mRank;
	private LinearLayout mReward;
	private LinearLayout mRankLayout;
	private ProgressBar mMyExp;
	/**
	 * Starts as an empty result so the field is never null. initUI replaces it when the extra
	 * parses.
	 */
	private NonFreeMatchResult nonFreeMatchResult = GacObject.Factory.create(NonFreeMatchResult.class);
	
	private int[] nums = {R.drawable.rkgk_battle_result_0,
            R.drawable.rkgk_battle_result_1,
            R.drawable.rkgk_battle_result_2,
            R.drawable.rkgk_battle_result_3,
            R.drawable.rkgk_battle_result_4,
            R.drawable.rkgk_battle_result_5,
            R.drawable.rkgk_battle_result_6,
            R.drawable.rkgk_battle_result_7,
            R.drawable.rkgk_battle_result_8,
            R.drawable.rkgk_battle_result_9};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_nonfree_match_result);
		findViews();
		initUI();

		// The flag is set before the disconnect call is made.
		BattleCenter.disconnectInitiative = true;
		BattleClient.getInstance().disConnect();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (e.getAction() == KeyEvent.ACTION_UP) {
				// A back key release runs the back button's click handler, so both leave the same
				// way.
				mBackToHallBtn.performClick();
				return true;
			}
		}
		return super.dispatchKeyEvent(e);
	}

	private void findViews() {
		mContinueGameBtn = (Button) findViewById(R.id.continue_game);
		mBackToHallBtn = (Button) findViewById(R.id.back);
		mMyLevel = (TextView) findViewById(R.id.my_level);
		mMyAddExp = (TextView) findViewById(R.id.my_add_exp);
		mNoReward = (TextView) findViewById(R.id.no_reward);
		mWinOrLose = (ImageView) findViewById(R.id.win_or_lose);
		mDd= (ImageView) findViewById(R.id.dd);
		mCrown= (ImageView) findViewById(R.id.crown);
		mRank = (LinearLayout) findViewById(R.id.rank);
		mReward = (LinearLayout) findViewById(R.id.reward_layout);
		mRankLayout = (LinearLayout) findViewById(R.id.rank_layout);
		mMyExp = (ProgressBar) findViewById(R.id.my_exp);
	}

	private void initUI() {
		mContinueGameBtn.setOnClickListener(mContinueGameListener);
		mBackToHallBtn.setOnClickListener(mmBackToHallListener);
		try {
			nonFreeMatchResult = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("nonFreeMatchResult")), NonFreeMatchResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Ranks 1 to 3 get their own crown. Any other rank hides the decoration and crown, shows
		// the loss image and pushes the image and rank block down by top margins of getPixels(50)
		// and getPixels(45). The casts require both views to sit in a RelativeLayout, and
		// requestLayout applies the changed margins.
		switch (nonFreeMatchResult.getMatchRank()) {
		case 1:
			mCrown.setImageResource(R.drawable.rkgk_nonfree_match_crown_1);;
			break;
		case 2:
			mCrown.setImageResource(R.drawable.rkgk_nonfree_match_crown_2);;
			break;
		case 3:
			mCrown.setImageResource(R.drawable.rkgk_nonfree_match_crown_3);
			break;
		default:
			mDd.setVisibility(View.INVISIBLE);
			mCrown.setVisibility(View.INVISIBLE);
			mWinOrLose.setImageResource(R.drawable.rkgk_nonfree_match_lose_img);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWinOrLose.getLayoutParams();
			params.topMargin=AppUtils.getPixels(50, this);
			mWinOrLose.requestLayout();
			RelativeLayout.LayoutParams paramsRankLayout = (RelativeLayout.LayoutParams) mRankLayout.getLayoutParams();
			paramsRankLayout.topMargin = AppUtils.getPixels(45, this);
			mRankLayout.requestLayout();
			break;
		}
		
        // Each digit of the rank is drawn as a 37x60 dp image.
        String[] myRank = (nonFreeMatchResult.getMatchRank()+"").split("");
        // Rank 12, for example, adds the digit images for 1 and then 2 into mRank. Empty elements
        // from the split are skipped.
        for (int i = 0; i < myRank.length; i++) {
            if (myRank[i].length() == 0) {
                continue;
            }
            ImageView rows = new ImageView(this);
            rows.setImageResource(nums[Integer.valueOf(myRank[i])]);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(AppUtils.getPixels(37, this), AppUtils.getPixels(60, this));
            mRank.addView(rows, params2);
        }
        mMyLevel.setText(DataCenter.getDataCenter().getCurrGameLevelTitle());
        // The bar shows the percentage of the level reached, using integer division. For example,
        // 45 of 180 experience gives 25. A ceiling of zero would throw ArithmeticException.
        mMyExp.setProgress((DataCenter.getDataCenter().getCurrGameExp()*100)/
    			DataCenter.getDataCenter().getCurrGameCeilLevelExp());
        mMyAddExp.setText("+" + nonFreeMatchResult.getExp());
        
        GacObjectList<RewardInfo> rewardList = nonFreeMatchResult.getRewardInfo();
        LayoutInflater inflater = LayoutInflater.from(this);
       // With no rewards, only the "no reward" text is shown.
       if(rewardList==null || rewardList.size()==0){
           mNoReward.setVisibility(View.VISIBLE);
       }else{
           // A single reward uses the "only" slot of the row layout, and the two paired slots are
           // hidden.
           if (rewardList.size() == 1) {
               View view = inflater.inflate(R.layout.rkgk_nonfree_match_reward, null);
               RelativeLayout layoutOnly = (RelativeLayout) view.findViewById(R.id.only);
               layoutOnly.setVisibility(View.VISIBLE);
               view.findViewById(R.id.one).setVisibility(View.GONE);
               view.findViewById(R.id.two).setVisibility(View.GONE);
               ImageView icon = (ImageView) layoutOnly.findViewById(R.id.icon);
               TextView num = (TextView) layoutOnly.findViewById(R.id.num);
               ImageLoader.getInstance().displayImage(rewardList.get(0).getIcon(), icon);
               num.setText(rewardList.get(0).getNum());
               mReward.addView(view);
           }else if (rewardList.size() > 1) {
               // There is one row per pair, rounded up. Five rewards give three rows: rows 0 and 1
               // show items 0–3, and row 2 shows item 4 in slot "one" with slot "two" hidden. Four
               // rewards give two full rows.
               int loopNum = (rewardList.size() + 1)/ 2;
               boolean lastColumOnly = (rewardList.size() % 2 ==  0)?false:true;
               for (int i = 0; i < loopNum; i++) {
                   if (i == (loopNum - 1) && lastColumOnly) {
                       View view = inflater.inflate(R.layout.rkgk_nonfree_match_reward, null);
                       RelativeLayout layouotOne = (RelativeLayout) view.findViewById(R.id.one);
                       view.findViewById(R.id.two).setVisibility(View.GONE);
                       ImageView icon = (ImageView) layouotOne.findViewById(R.id.icon);
                       TextView num = (TextView) layouotOne.findViewById(R.id.num);
                       ImageLoader.getInstance().displayImage(rewardList.get(i*2).getIcon(), icon);
                       num.setText(rewardList.get(i*2).getNum());
                       mReward.addView(view);
                       continue;
                   }
                   View view = inflater.inflate(R.layout.rkgk_nonfree_match_reward, null);
                   RelativeLayout layouotOne = (RelativeLayout) view.findViewById(R.id.one);
                   RelativeLayout layouotTwo = (RelativeLayout) view.findViewById(R.id.two);
                   ImageView iconOne = (ImageView) layouotOne.findViewById(R.id.icon);
                   TextView numOne = (TextView) layouotOne.findViewById(R.id.num);
                   ImageView iconTwo = (ImageView) layouotTwo.findViewById(R.id.icon);
                   TextView numTwo = (TextView) layouotTwo.findViewById(R.id.num);
                   ImageLoader.getInstance().displayImage(rewardList.get(i*2).getIcon(), iconOne);
                   numOne.setText(rewardList.get(i*2).getNum());
                   ImageLoader.getInstance().displayImage(rewardList.get(i*2+1).getIcon(), iconTwo);
                   numTwo.setText(rewardList.get(i*2+1).getNum());
                   mReward.addView(view);
               }
           }
       }
       
	}
	
	/**
	 * Match type 0 uses the non-free sign-up, and this screen closes only on its immediate-success
	 * callback. Type 1 uses the fixed-time sign-up, passing a null view. Any other type does
	 * nothing.
	 */
	private View.OnClickListener mContinueGameListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
		    Match match = BattleData.getInstance().getCurrentMatch();
		    if(match.getMatchType() == 0){
    			new SignUpNonFreeListener(NonFreeMatchResultActivity.this, match.getCompetitionSystemId(), new SignUpNonFreeListener.OnSignUpImmediateSuccess(){

    				@Override
    				public void onSignUpImmediateSuccess() {
    					finish();
    				}}).onClick(v);
		    }else if(match.getMatchType() == 1){
                new SignUpFixedTimeListener(NonFreeMatchResultActivity.this, match.getCompetitionSystemId()).onClick(null);
		    }
		    
		}
	};
	
	/**
	 * Closing only finishes this activity. The client was already disconnected in onCreate.
	 */
	private View.OnClickListener mmBackToHallListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
			finish();
		}
	};
	

}
