/*
 * Shows one match's state from an `activity_match_info` JSON extra. `onCreate` parses that extra,
 * binds the views, then `displayData` branches on the match status: a waiting view with a
 * scheduled sign-up, a running view with rewards and a countdown, or a finished view with a
 * ranking list and a share overlay. The countdown and the scheduled sign-up go through the shared
 * `handler` field, which `onDestroy` clears. While the share overlay is visible, button clicks are
 * ignored and a key press hides it. Leaving goes through `computerBack`, which opens
 * `HallActivity` and finishes this activity.
 */
package com.gallalia.gk.app.battle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.match.MatchDescFragment;
import com.gallalia.gk.battle.SignUpFreeListener;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.match.ActivityMatchInfo;
import com.gallalia.gk.model.match.ActivityMatchResult;
import com.gallalia.gk.model.match.ActivityMatchReward;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.DateUtils;
import com.gallalia.gk.tools.MemInfoUtils;
import com.gallalia.gk.widget.TimeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMatchActivity extends FatherFragmentActivity {

	private LinearLayout mLeftTimeLL, mMatchResultLL;

	private RelativeLayout mMatchRewardRL;

	private TextView mTitle, mTimeStrTV, mMyRankTV, mMatchTipTV;

	private ImageView mNo1RewardIV, mNo2RewardIV, mNo3RewardIV;

	private TextView mNo1RewardTV, mNo2RewardTV, mNo3RewardTV;

	private Button mMoreRewardInfoBtn, mLastRankBtn, mBackBtn;

	private TimeView mTimeView;

	private ListView mMatchResultLV;

	private ActivityMatchResultView mShareView;

	CountDownRunnable mCountDownRunnable;

	private ActivityMatchInfo mActivityMatchInfo;

	private String mCompetitionSystemId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.rkgk_activity_match_layout);
		// The competition id is later handed to the last-rank dialog, the description dialog and
		// every sign-up call.
		mCompetitionSystemId = getIntent().getStringExtra("competitionSystemId");
		try {
			// On a `JSONException` only the stack trace is printed and the field stays unset.
			mActivityMatchInfo = GacObject.Factory.create(new JSONObject(getIntent().getStringExtra("activity_match_info")), ActivityMatchInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must run before `displayData`, which writes into the views bound here.
		findView();
		displayData(mActivityMatchInfo);
		MemInfoUtils.showMemxx("onCreate 03");
	}

	private void findView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTimeStrTV = (TextView) findViewById(R.id.timeStr_tv);
		mTimeView = (TimeView) findViewById(R.id.time_tv);
		mMatchResultLL = (LinearLayout) findViewById(R.id.activity_match_result);
		mMatchResultLV = (ListView) findViewById(R.id.avativity_match_result_lv);
		mMyRankTV = (TextView) findViewById(R.id.rkgk_my_rank_tv);
		mMatchTipTV = (TextView) findViewById(R.id.match_tip_tv);
		mMatchRewardRL = (RelativeLayout) findViewById(R.id.match_reward_rl);
		mLeftTimeLL = (LinearLayout) findViewById(R.id.left_time_ll);
		mMoreRewardInfoBtn = (Button) findViewById(R.id.more_reward_info_btn);
		mNo1RewardIV = (ImageView) findViewById(R.id.no1_reward_iv);
		mNo1RewardTV = (TextView) findViewById(R.id.no1_reward_tv);
		mNo2RewardIV = (ImageView) findViewById(R.id.no2_reward_iv);
		mNo2RewardTV = (TextView) findViewById(R.id.no2_reward_tv);
		mNo3RewardIV = (ImageView) findViewById(R.id.no3_reward_iv);
		mNo3RewardTV = (TextView) findViewById(R.id.no3_reward_tv);
		mLastRankBtn = (Button) findViewById(R.id.last_rank_btn);
		mBackBtn = (Button) findViewById(R.id.back_btn);

		// The how-to-play view is not kept in a field; its clicks go through the same listener as
		// the buttons.
		findViewById(R.id.how_to_play).setOnClickListener(listener);

		mShareView = (ActivityMatchResultView) findViewById(R.id.share_page);

		mMoreRewardInfoBtn.setOnClickListener(listener);
		mLastRankBtn.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}

	/**
	 * Nothing happens unless the reward tips are non-null and non-empty. After 1000 ms the overlay
	 * appears, scaling from zero to full size about the parent's centre over 500 ms, and receives
	 * the reward info and tips as a two-element array. It is posted through a `Handler` created
	 * here, not the shared `handler` field.
	 */
	private void showSharePage(ActivityMatchInfo result) {
		if ((result.getRewardTips() != null) && (!result.getRewardTips().equals(""))) {
			final String[] contents = new String[] { result.getRewardInfo(), result.getRewardTips() };
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mShareView.setVisibility(View.VISIBLE);
					ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
					scale.setDuration(500);
					scale.setInterpolator(new AccelerateInterpolator());
					mShareView.startAnimation(scale);
					mShareView.setContents(contents);
				}
			}, 1000);
		}
	}

	/**
	 * Clicks are dropped while the share overlay is showing; otherwise the view id picks the
	 * action.
	 */
	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View buttonView) {
			if (mShareView != null && mShareView.getVisibility() == View.VISIBLE) {
				return;
			}
			if (buttonView.getId() == R.id.back_btn) {
				computerBack();
			} else if (buttonView.getId() == R.id.last_rank_btn) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ActvityMatchLastRankFragment.newInstance(mCompetitionSystemId).show(ft, "last_rank");
			} else if (buttonView.getId() == R.id.more_reward_info_btn) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The extra reward list is serialized to JSON text to pass to the fragment.
				String rewardJson = mActivityMatchInfo.getMoreMatchReward().getInnerJSONArray().toString();
				MoreRewardFragment.newInstance(rewardJson).show(ft, "more_reward_info");
			} else if (buttonView.getId() == R.id.how_to_play) {
				new MatchDescFragment(ActivityMatchActivity.this, mCompetitionSystemId).show();
			}
		}
	};

	/**
	 * This single handler runs the countdown and the delayed sign-up, so onDestroy can remove
	 * both from it.
	 */
	Handler handler = new Handler();

	/**
	 * Any key while the overlay is visible only hides it and reports the event as handled;
	 * otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (mShareView != null && mShareView.getVisibility() == View.VISIBLE) {
			mShareView.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first, then `computerBack`.
		super.onBackPressed();
		computerBack();
	}

	@Override
	protected void onDestroy() {
		// Stops the self-rescheduling countdown and the delayed sign-up so they do not keep
		// touching the activity after it is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void computerBack() {
		// `HallActivity` is started with `FLAG_ACTIVITY_NEW_TASK` and this activity is finished.
		Intent intent = new Intent(ActivityMatchActivity.this, HallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Statuses 2, 1 and 3 each get a branch; any other value leaves the layout as inflated.
	 */
	private void displayData(ActivityMatchInfo result) {
		mTitle.setText(result.getMatchName());
		if (result.getMatchStatus() == 2) {// 准备中状态
			mLeftTimeLL.setVisibility(View.VISIBLE);
			mMatchRewardRL.setVisibility(View.VISIBLE);
			mMatchResultLL.setVisibility(View.GONE);
			mTimeView.setVisibility(View.VISIBLE);
			mTimeStrTV.setVisibility(View.GONE);
			// Runs on a later pass of the main loop and shows a zeroed time in the time view.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mTimeView.setVisibility(View.VISIBLE);
					mTimeStrTV.setVisibility(View.GONE);
					mTimeView.setText("00:00:00");
				}
			});

			displayRewards(result);
			// After 2000 ms a `SignUpFreeListener` for this competition is fired with a null view.
			// Posting through `handler` lets `onDestroy` cancel it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new SignUpFreeListener(ActivityMatchActivity.this, mCompetitionSystemId).onClick(null);
				}
			}, 2000);

		} else if (result.getMatchStatus() == 1) {// 进行中状态
			mLeftTimeLL.setVisibility(View.VISIBLE);
			mMatchRewardRL.setVisibility(View.VISIBLE);
			mMatchResultLL.setVisibility(View.GONE);

			displayRewards(result);
			// Left time counts in seconds, since the countdown subtracts one per 1000 ms. Under
			// 86400, one day, a live countdown runs: 3600 starts at one hour. Otherwise, for
			// example at 90000, only a formatted text is shown.
			if (result.getLeftTime() < (24 * 60 * 60)) {
				mTimeView.setVisibility(View.VISIBLE);
				mTimeStrTV.setVisibility(View.GONE);
				mCountDownRunnable = new CountDownRunnable(result.getLeftTime());
				handler.removeCallbacks(mCountDownRunnable);
				// Posting without delay shows the first value on the next loop pass.
				handler.post(mCountDownRunnable);
			} else {
				mTimeView.setVisibility(View.GONE);
				mTimeStrTV.setVisibility(View.VISIBLE);
				String date = DateUtils.formatCountDown(result.getLeftTime());
				// The formatted left time is wrapped in fixed prefix and suffix text.
				mTimeStrTV.setText("还有" + date + "天");
			}
			mLastRankBtn.setVisibility(View.VISIBLE);
		} else if (result.getMatchStatus() == 3) {// 已结束状态
			mLeftTimeLL.setVisibility(View.GONE);
			mMatchRewardRL.setVisibility(View.GONE);
			mMatchResultLL.setVisibility(View.VISIBLE);
			// The finished view lists results through `MatchResultAdapter` and shows the user's
			// rank and the match tip.
			MatchResultAdapter matchResultAdapter = new MatchResultAdapter(result.getActivityMatchResult());
			mMatchResultLV.setAdapter(matchResultAdapter);
			// `String.valueOf` turns the numeric rank into text for the label.
			mMyRankTV.setText(String.valueOf(result.getMyRank()));
			mMatchTipTV.setText(result.getMatchTip());
			mLastRankBtn.setVisibility(View.GONE);
			showSharePage(result);
		}
	}

	private void displayRewards(ActivityMatchInfo result) {
		GacObjectList<ActivityMatchReward> activityMatchRewards = result.getActivityMatchReward();
		// With an empty list the reward slots keep their layout defaults. Otherwise up to the
		// first three entries fill slots 1, 2 and 3 in list order.
		if (activityMatchRewards.size() != 0) {
			// Index 0 fills slot 1; slots 2 and 3 are filled only when the list is long enough.
			// Entries past the third are ignored.
			ActivityMatchReward activityMatchReward1 = activityMatchRewards.get(0);
			ImageLoader.getInstance().displayImage(activityMatchReward1.getRewardIcon(), mNo1RewardIV);
			mNo1RewardTV.setText(activityMatchReward1.getRewardDesc());

			if (activityMatchRewards.size() > 1) {
				ActivityMatchReward activityMatchReward2 = activityMatchRewards.get(1);
				ImageLoader.getInstance().displayImage(activityMatchReward2.getRewardIcon(), mNo2RewardIV);
				mNo2RewardTV.setText(activityMatchReward2.getRewardDesc());
			}

			if (activityMatchRewards.size() > 2) {
				ActivityMatchReward activityMatchReward3 = activityMatchRewards.get(2);
				ImageLoader.getInstance().displayImage(activityMatchReward3.getRewardIcon(), mNo3RewardIV);
				mNo3RewardTV.setText(activityMatchReward3.getRewardDesc());
			}
		}

	}

	/**
	 * Holds the remaining seconds and reposts itself every 1000 ms. Each run shows the current
	 * value, then decrements it. Once the value drops below zero it fires the sign-up and stops
	 * reposting. Starting at 2, it shows 2, 1 and 0, then signs up about three seconds after the
	 * first run.
	 */
	class CountDownRunnable implements Runnable {
		private long time;

		public CountDownRunnable(long time) {
			this.time = time;
		}

		@Override
		public void run() {
			// The sign-up comes only on the run after 0 is displayed, because the check is
			// less-than-zero.
			if (time < 0) {
				new SignUpFreeListener(ActivityMatchActivity.this, mCompetitionSystemId).onClick(null);
			} else {
				String date = DateUtils.formatCountDown(time);
				mTimeView.setText(date);
				--time;
				// Reposting on the shared handler is what lets `onDestroy` stop the loop.
				handler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * Builds one ranking row per entry of the finished match's result list.
	 */
	class MatchResultAdapter extends BaseAdapter {

		private GacObjectList<ActivityMatchResult> matchResults;

		public MatchResultAdapter(GacObjectList<ActivityMatchResult> matchResults) {
			this.matchResults = matchResults;
		}

		@Override
		public int getCount() {
			return matchResults.size();
		}

		/**
		 * Every row gives a null item and id 0; rows are built only from positions in `getView`.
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
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is given. Its three text views are
			// cached in a `ViewHolder` stored as the view tag, so reused rows skip the lookups.
			if (convertView == null) {
				convertView = (LinearLayout) LayoutInflater.from(ActivityMatchActivity.this).inflate(R.layout.rkgk_activity_match_final_result_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rankTV = (TextView) convertView.findViewById(R.id.rank_tv);
				viewHolder.nicknameTV = (TextView) convertView.findViewById(R.id.nickname_tv);
				viewHolder.rewardTV = (TextView) convertView.findViewById(R.id.reward_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ActivityMatchResult matchResult = matchResults.get(position);

			// The current user's row is tinted with a highlight colour. The white branch is needed
			// because a recycled view may still carry that highlight.
			String myUid = DataCenter.getDataCenter().getRKUid();
			if (matchResult.getRkUid().equals(myUid)) {
				viewHolder.rankTV.setTextColor(Color.parseColor("#EE99DA"));
				viewHolder.nicknameTV.setTextColor(Color.parseColor("#EE99DA"));
				viewHolder.rewardTV.setTextColor(Color.parseColor("#EE99DA"));
			} else {
				viewHolder.rankTV.setTextColor(Color.WHITE);
				viewHolder.nicknameTV.setTextColor(Color.WHITE);
				viewHolder.rewardTV.setTextColor(Color.WHITE);
			}

			// Rank comes from list position, so list order is taken as ranking order: position 0
			// shows "1".
			viewHolder.rankTV.setText(String.valueOf((position + 1)));
			viewHolder.nicknameTV.setText(matchResult.getNickname());
			viewHolder.rewardTV.setText(matchResult.getGotReward());
			return convertView;
		}

		/**
		 * Caches the row's rank, nickname and reward text views.
		 */
		class ViewHolder {
			TextView rankTV;
			TextView nicknameTV;
			TextView rewardTV;
		}
	};
}
