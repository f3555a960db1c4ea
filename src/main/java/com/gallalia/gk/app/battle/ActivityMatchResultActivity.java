/*
 * Shows the outcome of one round of an activity match and decides what comes next. onCreate binds
 * the views, then initUI parses the "matchResult" JSON extra into an ActivityMatchResult that the
 * handlers read later, fills in the score, win-streak and ranking list, and starts a countdown on
 * the shared handler. The countdown updates the remaining-time label once per second. When it
 * reaches zero it fetches the match info and, if that succeeds, opens ActivityMatchActivity. The
 * continue button opens MatchingActivity if enough time and coins remain, while the back-to-hall
 * button or the Back key returns to the game hall. onDestroy and the continue path both remove the
 * pending tick so it does not outlive this screen.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.battle.FailedSignUpDialog;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.ActivityMatchResult;
import com.gallalia.gk.model.battle.ActivityRank;
import com.gallalia.gk.model.match.ActivityMatchInfo;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.DateUtils;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.DigitView;
import com.gallalia.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMatchResultActivity extends FatherFragmentActivity {

	private LinearLayout mScoreLL;
	private TextView mScoreTV;
	private TextView mTotalScoreTV;
	private TextView mLeftTimeTV;
	private LinearLayout mWinningStreakLL;
	private DigitView mWinningStreakDV;
	private Button mContinueGameBtn;
	private Button mBackToHallBtn;
	private ListView mListView;
	/**
	 * Set in initUI from the launching intent; the continue listener reads its threshold and coin
	 * cost, so it must be filled before the first click.
	 */
	private ActivityMatchResult mActivityMatchResult;
	private ImageView mWinOrLose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_activity_match_result);
		findViews();
		initUI();
	}

	/**
	 * Only the release of Back is taken here, routed through the back-to-hall button so both paths
	 * show the same tips. Every other event, including the Back press itself, goes to the default
	 * dispatch. Because the release is consumed, it does not reach the default Back handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mBackToHallBtn.performClick();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	protected void onDestroy() {
		// The countdown reposts itself every second; removing it here stops a tick from updating
		// views or starting a new activity after this one is gone.
		this.handler.removeCallbacks(this.mCountDownRunnable);
		super.onDestroy();
	}

	/**
	 * 继续游戏
	 * */
	private View.OnClickListener mContinueGameListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
			// The checks run in order: remaining time first, then coin balance, and only then a
			// new round starts. When the remaining countdown time equals the threshold, the round
			// is refused.
			if (mCountDownRunnable.time <= mActivityMatchResult
					.getThresholdTime()) {
				ToastUtils
						.showToast("剩余时间不足以完成下一局，请等待比赛结果！",
								ActivityMatchResultActivity.this, 2000);
			} else if (mActivityMatchResult.getBcoinRequired() > DataCenter
					.getDataCenter().getbCoin()) {
				// Shown when the cost exceeds the balance, e.g. 10 required against a balance of
				// 9; equal amounts pass to the next branch.
				FailedSignUpDialog dialog = new FailedSignUpDialog(
						FatherFragmentActivity.mCurrentActivity,
						10005, "", 0, null);
				dialog.show();
			} else {
				// Cancel the pending tick first so it cannot fire between finish() and onDestroy
				// and open the match screen over the new round.
				handler.removeCallbacks(mCountDownRunnable);
				Intent intent = new Intent(ActivityMatchResultActivity.this,
						MatchingActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * 返回游戏大厅
	 * */
	private View.OnClickListener mmBackToHallListener = new SoundClickListener() {
		// Also reached from the Back key release through performClick in dispatchKeyEvent.
		public void onSoundClick(View v) {
			String tips = getResources().getString(
					R.string.rkgk_back_to_hall_tips);
			BattleCenter.backToGameHall(ActivityMatchResultActivity.this, tips,
					true);
		}
	};

	private void findViews() {
		mScoreLL = (LinearLayout) findViewById(R.id.score_ll);
		mScoreTV = (TextView) findViewById(R.id.score_tv);
		mTotalScoreTV = (TextView) findViewById(R.id.total_score_tv);
		mLeftTimeTV = (TextView) findViewById(R.id.left_time_tv);
		mWinningStreakLL = (LinearLayout) findViewById(R.id.winning_streak_ll);
		mWinningStreakDV = (DigitView) findViewById(R.id.winning_streak_dv);
		mContinueGameBtn = (Button) findViewById(R.id.continue_game);
		mContinueGameBtn.setOnClickListener(mContinueGameListener);
		mBackToHallBtn = (Button) findViewById(R.id.back_to_hall);
		mBackToHallBtn.setOnClickListener(mmBackToHallListener);
		mWinOrLose = (ImageView) findViewById(R.id.isWin);
		mListView = (ListView) findViewById(R.id.avativity_match_result_lv);
	}

	private void initUI() {
		try {
			// Precondition: the "matchResult" extra must hold valid JSON; a JSONException is only
			// printed and leaves the field unset for the reads that follow.
			mActivityMatchResult = GacObject.Factory.create(new JSONObject(
					getIntent().getStringExtra("matchResult")),
					ActivityMatchResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XLog.i("devtag", "mActivityMatchResult.getWin()"+mActivityMatchResult.getWin());
		// A win shows the streak digits on the winning badge with the blue panel; a loss keeps the
		// badge area visible with the no-streak background, hides the digits, and switches to the
		// gray panel with white score text.
		if (mActivityMatchResult.getWin()) {
			mWinningStreakLL.setVisibility(View.VISIBLE);
			mWinningStreakLL
					.setBackgroundResource(R.drawable.rkgk_winning_streak_icon);
			mWinningStreakDV.setContent(String.valueOf(mActivityMatchResult
					.getContinuousBattleWinNum()), R.drawable.rkgk_big_0);
			mWinOrLose.setImageResource(R.drawable.rkgk_win);
			mScoreLL.setBackgroundResource(R.drawable.rkgk_blue_bg_layer_shadow);
		} else {
			mWinningStreakLL.setVisibility(View.VISIBLE);
			mWinningStreakLL
					.setBackgroundResource(R.drawable.rkgk_nowinning_streak_icon);
			mWinningStreakDV.setVisibility(View.GONE);
			mWinOrLose.setImageResource(R.drawable.rkgk_lose);
			mScoreLL.setBackgroundResource(R.drawable.rkgk_gray_bg_layer_shadow);
			mScoreTV.setTextColor(Color.WHITE);
			mTotalScoreTV.setTextColor(Color.WHITE);
		}

		mScoreTV.setText("获得积分 " + mActivityMatchResult.getAddScore());
		mTotalScoreTV.setText("比赛结果 " + mActivityMatchResult.getResult());
		// This label shows the full remaining time for the first two seconds, because the first
		// tick is posted with a 2000 ms delay.
		mLeftTimeTV.setText("剩余时间 "
				+ DateUtils.formatCountDown(mActivityMatchResult.getLeftTime()));
		// Worked example: a left time of 3 shows at once, ticks to 2, 1 and 0 at 2, 3 and 4
		// seconds, and the run at 5 seconds, seeing 0, requests the match info instead of ticking.
		mCountDownRunnable = new CountDownRunnable(
				mActivityMatchResult.getLeftTime());
		handler.postDelayed(mCountDownRunnable, 2000);

		mListView
				.setAdapter(new ActivityMatchResultAdapter(mActivityMatchResult
						.getActivityRank()));

		if (mActivityMatchResult.getResultTips() != null
				&& !mActivityMatchResult.getResultTips().equals("")) {
			ToastUtils
					.showToast(mActivityMatchResult.getResultTips(), this);
		}
		if (mActivityMatchResult.getRewardInfo() != null&&mActivityMatchResult.getRewardInfo().size()!=0) {
			// A fresh Handler posts the reward dialog 500 ms later; it is not the shared handler,
			// so onDestroy does not remove this post.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			    	RewardFragment rewardFragment = RewardFragment.newInstance(
			    			mActivityMatchResult.getRewardInfo());	
			    	rewardFragment.show(ft, "reward");
				}
			}, 500);
		}

	}

	/**
	 * Binds the ranking list. Each row shows rank, nickname, highest win count and score, and the
	 * row whose uid equals the current player's is drawn in #EE99DA.
	 */
	class ActivityMatchResultAdapter extends BaseAdapter {
		private GacObjectList<ActivityRank> activityRanks;
		private String rkUid = "";

		public ActivityMatchResultAdapter(
				GacObjectList<ActivityRank> activityRanks) {
			super();
			this.activityRanks = activityRanks;
			// Read once when the adapter is built; every row in getView is compared against this
			// value.
			this.rkUid = DataCenter.getDataCenter().getRKUid();
		}

		@Override
		public int getCount() {
			return activityRanks.size();
		}

		/**
		 * getItem and getItemId return fixed values; getView reads rows directly from
		 * activityRanks by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a new row is inflated and has its four TextViews cached in a ViewHolder; a
			// recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(
						ActivityMatchResultActivity.this).inflate(
						R.layout.rkgk_activity_match_result_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rankTV = (TextView) convertView
						.findViewById(R.id.rank_tv);
				viewHolder.nicknameTV = (TextView) convertView
						.findViewById(R.id.nickname_tv);
				viewHolder.winningStreakTV = (TextView) convertView
						.findViewById(R.id.winning_streak_tv);
				viewHolder.scoreTV = (TextView) convertView
						.findViewById(R.id.score_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ActivityRank activityRank = activityRanks.get(position);
			// Both branches set all four colours because rows are recycled. Without the white
			// reset, a row that once showed the current player would keep the highlight for
			// someone else.
			if (activityRank.getRkUid().equals(rkUid)) {
				viewHolder.rankTV.setTextColor(Color.parseColor("#EE99DA"));
				viewHolder.nicknameTV.setTextColor(Color.parseColor("#EE99DA"));
				viewHolder.winningStreakTV.setTextColor(Color
						.parseColor("#EE99DA"));
				viewHolder.scoreTV.setTextColor(Color.parseColor("#EE99DA"));
			} else {
				viewHolder.rankTV.setTextColor(Color.WHITE);
				viewHolder.nicknameTV.setTextColor(Color.WHITE);
				viewHolder.winningStreakTV.setTextColor(Color.WHITE);
				viewHolder.scoreTV.setTextColor(Color.WHITE);
			}
			viewHolder.rankTV.setText(String.valueOf(activityRank.getRank()));
			viewHolder.nicknameTV.setText(activityRank.getNickname());
			viewHolder.winningStreakTV.setText(String.valueOf(activityRank
					.getHighestWinNum()));
			viewHolder.scoreTV.setText(String.valueOf(activityRank.getScore()));
			return convertView;
		}

		class ViewHolder {
			TextView nicknameTV;
			TextView rankTV;
			TextView scoreTV;
			TextView winningStreakTV;
		}

	}

	/**
	 * The countdown is posted to and removed from this one instance; removeCallbacks only finds a
	 * tick posted on the same handler.
	 */
	Handler handler = new Handler();
	CountDownRunnable mCountDownRunnable;

	/**
	 * 倒计时
	 */
	class CountDownRunnable implements Runnable {
		/**
		 * Remaining time, decremented by one per one-second post; the continue listener compares
		 * it with the threshold.
		 */
		private long time;

		public CountDownRunnable(long time) {
			super();
			this.time = time;
		}

		@Override
		public void run() {
			// At zero or below the runnable is not reposted, so the match info is requested once.
			// On failure the callback only defers to the default handling, and the countdown stays
			// stopped.
			if (time <= 0) {
				// Uses the competition id of the match held in BattleData and passes the same id
				// on to the next screen.
				final String competitionSystemId = BattleData.getInstance()
						.getCurrentMatch().getCompetitionSystemId();
				MatchModule
						.getActivityMatchInfo(competitionSystemId,
								new DefaultHttpRequestCallback<ActivityMatchInfo>() {
									@Override
									public void onSuccess(
											ActivityMatchInfo result) {
										Intent intent = new Intent(
												ActivityMatchResultActivity.this,
												ActivityMatchActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("competitionSystemId",
												competitionSystemId);
										// The next screen receives the fetched info as a JSON
										// string under "activity_match_info", alongside the
										// competition id.
										intent.putExtra("activity_match_info",
												result.getInnerJSONObject()
														.toString());
										XLog.i("devtag",
												"CountDownRunnable:"
														+ result
																.getInnerJSONObject()
																.toString());
										startActivity(intent);
										finish();
									}

									@Override
									public void onFailure(int restCode,
											Throwable throwable) {
										super.onFailure(restCode, throwable);
									}

								});
			} else {
				// Decrement before formatting so the label shows the new value, then post the next
				// tick one second later.
				time--;
				mLeftTimeTV.setText("剩余时间 "
						+ DateUtils.formatCountDown(time));
				handler.postDelayed(this, 1000);
			}
		}
	}

}
