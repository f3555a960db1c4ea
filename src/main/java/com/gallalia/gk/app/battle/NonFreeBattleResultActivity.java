/*
 * Shows the outcome of one round of a non-free match, then moves on to the next screen by itself
 * after five seconds. onCreate must run initUI before showTips and dismissActivity, because both
 * read mBattleResult. initUI parses that field from the "battleResult" intent extra, and it fills
 * in both players, the round label and the score digits. The shared Handler queues the delayed tip
 * toast and the delayed navigation, and onDestroy clears both. transActivity picks one of three
 * exits from the result's next-battle code. The last exit fetches the final match result and
 * passes its JSON on to NonFreeMatchResultActivity.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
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
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.NonFreeBattleResult;
import com.gallalia.gk.model.battle.NonFreeMatchResult;
import com.gallalia.gk.model.battle.OpponentInfo;
import com.gallalia.gk.model.battle.Step;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NonFreeBattleResultActivity extends FatherFragmentActivity{

    private TextView mResultTitle;

    // 自己昵称
    private TextView mMyNickname;
    // 对手昵称
    private TextView mOponentNickname;
    // 自己IQ
    private TextView mMyIq;
    // 对手IQ
    private TextView mOpponentIq;

    private LinearLayout mMyScore;
    private LinearLayout mOpponentScore;
    private ImageView innings;

    private AnimationView animationView;

    private ImageView mMyAvatar;
    private ImageView mOponentAvatar;

    private NonFreeBattleResult mBattleResult;
    private Handler handler = new Handler();

    /**
     * Stage badge images, indexed by the position of the current stage in a three-stage or
     * two-stage progress list. The index comes from the loop in initUI.
     */
    private int[] innings3 = {R.drawable.rkgk_star_3_vs_1,R.drawable.rkgk_star_3_vs_2,R.drawable.rkgk_star_3_vs_3};
    private int[] innings2 = {R.drawable.rkgk_star_2_vs_1,R.drawable.rkgk_star_2_vs_2};
    /**
     * Digit images indexed by the decimal digit 0 to 9. Scores and ranks are drawn one character
     * at a time through this table.
     */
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

	private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rkgk_nonfree_battle_result);
        findViews();
        initUI();
        // Must follow initUI, since it reads the tip text from mBattleResult.
        showTips();
        // Queues the automatic exit from this screen. Only a back key press is blocked, so the
        // user has no manual way to leave early.
        dismissActivity();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Swallows only the release of the back key. The press itself still goes to super.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (e.getAction() == KeyEvent.ACTION_UP) {                   
                    return true;              
            }
        }
        return super.dispatchKeyEvent(e);
    }
    
    @Override
    protected void onDestroy() {
    	// A null token removes every pending runnable on this handler. This stops the delayed tip
    	// and the five-second navigation from firing after the activity is gone.
    	handler.removeCallbacksAndMessages(null);
    	animationView.recycleBitmap();
    	super.onDestroy();
    }
    
    private void findViews(){
        mMyAvatar = (ImageView) findViewById(R.id.my_avatar);
        mOponentAvatar = (ImageView) findViewById(R.id.opponent_avatar);
        mMyNickname = (TextView) findViewById(R.id.my_nickname);
        mOponentNickname = (TextView) findViewById(R.id.opponent_nickname);
        mMyIq = (TextView) findViewById(R.id.my_iq);
        mOpponentIq = (TextView) findViewById(R.id.opponent_iq);
        mResultTitle = (TextView) findViewById(R.id.result_title);
        mMyScore = (LinearLayout) findViewById(R.id.my_score);
        mOpponentScore = (LinearLayout) findViewById(R.id.opponent_score);
        innings = (ImageView) findViewById(R.id.inning);
        animationView = (AnimationView) findViewById(R.id.animationview);
    }

    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener(){

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
        }

        // Shows the avatar with rounded corners. The radius is AppUtils.getPixels(12, ...), and it
        // is applied only after the image has loaded.
        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            ((ImageView)view).setImageBitmap(ImageUtil.toRoundCorner(loadedImage, AppUtils.getPixels(12, NonFreeBattleResultActivity.this)));
        }
        
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
    
    private void initUI(){
        try {
            // The extra must hold a JSON object string. On a JSONException only the stack trace is
            // printed, and mBattleResult is not assigned.
            mBattleResult = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("battleResult")), NonFreeBattleResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a loss swaps the animation file. A win keeps whatever the view is set up with.
        if(!mBattleResult.getWin()){
        	animationView.setAnimationFilePath("animation/free_lose.anu");
        }
        
        mMyNickname.setText(BattleClient.getInstance().getPlayer().getNickname());
        ImageLoader.getInstance().displayImage(BattleClient.getInstance().getPlayer().getAvatar().toString(), mMyAvatar, mImageLoadingListener);
        mOponentNickname.setText(BattleData.getInstance().getOponent().getNickname());
        ImageLoader.getInstance().displayImage(BattleData.getInstance().getOponent().getAvatar().toString(), mOponentAvatar, mImageLoadingListener);
        mMyIq.setText(DataCenter.getDataCenter().getGameIQ()+"");
        
        // Both players' names and avatars come from the battle singletons. Only the opponent's IQ
        // comes from this result.
        OpponentInfo opponentInfo = mBattleResult.getOpponentInfo();
        mOpponentIq.setText(opponentInfo.getGameIq()+"");
        GacObjectList<Step> matchInnings  = BattleData.getInstance().getSignUp().getProgressInfo();
        int currentBattleNum = BattleData.getInstance().getmCurrentBattleNum();
        int size = matchInnings.size();
        // Each Step gives the number of innings in one stage. The loop adds up the earlier stages
        // until it reaches the stage that holds currentBattleNum. For example, with stages [1, 3,
        // 3] and battle 3: at i=0, 1+0<3, so totle becomes 1. At i=1, 3+1>=3, so the title is
        // "2-3局结果" and the badge is innings3[1]. A list of any other size leaves the title and
        // badge unchanged.
        if (size == 3 || size ==2) {
            int totle = 0;
            for (int i = 0; i < matchInnings.size(); i++) {
                if (matchInnings.get(i).getInning() + totle >= currentBattleNum) {
                    mResultTitle.setText((currentBattleNum-totle)+"-"+matchInnings.get(i).getInning()+"局结果");
                    if (size == 3) {
                        innings.setImageResource(innings3[i]);
                        break;
                    } else if (size ==2) {
                        innings.setImageResource(innings2[i]);
                        break;
                    }
                    break;
                }
                totle += matchInnings.get(i).getInning();
            }
        }
        // The result must look like "mine:theirs", for example "12:7". Splitting on "" gives one
        // digit per element, so 12 becomes the images for 1 and 2. An empty element (a leading
        // empty string appears in some Java versions) is skipped. A character that is not a digit
        // makes Integer.valueOf throw.
        String[] scores = mBattleResult.getResult().split(":");
        String[] myScores = scores[0].split("");
        for (int i = 0; i < myScores.length; i++) {
            if (myScores[i].length() == 0) continue;
            ImageView score = new ImageView(this);
            score.setImageResource(nums[Integer.valueOf(myScores[i])]);
            mMyScore.addView(score);
        }
        String[] opponentScores = scores[1].split("");
        for (int i = 0; i < opponentScores.length; i++) {
            if (opponentScores[i].length() == 0) continue;
            ImageView score = new ImageView(this);
            score.setImageResource(nums[Integer.valueOf(opponentScores[i])]);
            mOpponentScore.addView(score);
        }
        // A non-empty tip is toasted right away here.
        if(mBattleResult.getResultTips()!=null && !mBattleResult.getResultTips().equals("")){
        	ToastUtils.showToast(mBattleResult.getResultTips(), this);
        }
        // When the first animation ends, the view switches to animation id 1 with setLoop(0).
        animationView.setAnimationListener(new DefAnimationListener(){

			@Override
			public void onFinish() {
				animationView.setAnimationId(1);
        	    animationView.setLoop(0);
			}

			@Override
			public void onRepeatOver() {
				
			}});
    }
    
    private void dismissActivity(){
        // Navigation waits 5000 ms, so the result stays on screen that long.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                transActivity();
            }
        }, 5000);
    }
    
    private void transActivity(){
        XLog.d("mBattleResult.getNextBattle(): " + mBattleResult.getNextBattle());
        // The codes are 1 to keep fighting, 2 to wait for the round and 3 for the end of the
        // match. Any other value does nothing, so the activity stays open.
        switch (mBattleResult.getNextBattle()) {
        case 1:
            continueBattle();
            break;
        case 2:
            waitRound();
            break;
        case 3:
            matchFinish();
            break;
        }
    }
    
    private void continueBattle(){
        // If the pairing has changed, a new match-up is started through ReMatchingActivity.
        // Otherwise the battle-started flag is raised and BattleClient launches the game with the
        // match demand, game package and activity from DataCenter. In both cases this screen then
        // closes.
        if(mBattleResult.getPairUpdate()){
            startActivity(new Intent(this, ReMatchingActivity.class));
        }else{
            BattleCenter.isBattleStarted = true;
            Bundle bundle = new Bundle();
            bundle.putString("rkgk_flag_battle_level", BattleData.getInstance().getCurrentMatch().getMatchDemand());
            bundle.putInt("flag", 1);
            bundle.putString("packagename",DataCenter.getDataCenter().getGamePackage());
            bundle.putString("activityname", DataCenter.getDataCenter().getGameActivity());
            bundle.putString("action", "android.intent.action.VIEW");
            BattleClient.getInstance().startGame(bundle);
        }
        finish();
    }
    
    private void waitRound(){
        Intent intent = new Intent(this, RoundWaitActivity.class);
        // The rank is 1 after a win and 2 after a loss.
        intent.putExtra("rank", mBattleResult.getWin()?1:2);
        startActivity(intent);
        finish();
    }
    
    private void matchFinish(){
		// The progress dialog covers the request. Both callbacks dismiss it before they finish
		// this activity.
		mDialog = ProgressDialog.newInstance();
		mDialog.setTips(getResources().getString(R.string.rkgk_wait));
		mDialog.show();
        BattleModule.getNonFreeMatchResult(new BattleHttpRequestCallback<NonFreeMatchResult>(){

			@Override
			public void onSuccess(NonFreeMatchResult nonFreeMatchResult) {
				mDialog.dismiss();
	            Intent intent = new Intent(NonFreeBattleResultActivity.this, NonFreeMatchResultActivity.class);
	            // The result's JSON is passed as a string under "nonFreeMatchResult". That is the
	            // key NonFreeMatchResultActivity parses.
	            intent.putExtra("nonFreeMatchResult", nonFreeMatchResult.getInnerJSONObject().toString());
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

    private void showTips(){
        if(mBattleResult.getResultTips()!=null && !mBattleResult.getResultTips().equals("")){
            // The tip is toasted again after 2000 ms. This only happens when it is non-empty, the
            // same check initUI uses.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showToast(mBattleResult.getResultTips(), NonFreeBattleResultActivity.this);
                }
            }, 2000);
        }
    }
    
}
