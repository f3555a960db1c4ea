/*
 * Shows the outcome of a finished compliance match, read from the JSON string passed as the
 * "finalResult" intent extra. onCreate binds the views, fills them from that result and the
 * player's stored level data, and then marks the disconnect as initiated before dropping the
 * battle connection. The continue button signs up again for the current match's competition
 * system, while the back button and the hardware back key both close the screen. Rewards are laid
 * out two per inflated row.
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
import com.gallalia.gk.battle.SignUpComplianceListener;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.ComplianceFinalResult;
import com.gallalia.gk.model.battle.RewardInfo;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.storage.DataCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceFinalResultActivity extends FatherFragmentActivity {
	private Button mContinueGameBtn;
	private Button mBackToHallBtn;
	private ImageView mRank;
	private TextView mMyLevel;
	private ProgressBar mMyExp;
	private TextView mMyAddExp;
	private TextView mNoReward;

	private ImageView mWinOrLose;
	private ImageView mDd;
	private ImageView mCrown;

	private LinearLayout mReward;

	/**
	 * Starts as a default instance, so initUI still has an object to read if the extra fails to
	 * parse.
	 */
	private ComplianceFinalResult finalResult = GacObject.Factory
			.create(ComplianceFinalResult.class);

	/**
	 * Signs up again at once for the competition system of the match held in BattleData, reusing
	 * the same listener a normal sign-up button would use.
	 */
	private View.OnClickListener mContinueGameListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View view) {
			Match match = BattleData.getInstance().getCurrentMatch();
			// 立刻继续报名
			new SignUpComplianceListener(ComplianceFinalResultActivity.this,
					match.getCompetitionSystemId())
					.onClick(null);

		}

	};
	private View.OnClickListener mmBackToHallListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View view) {
			finish();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_compliance_final_result);
		findViews();
		initUI();
		// The flag is set before disConnect so it is already true while the connection is being
		// dropped.
		BattleCenter.disconnectInitiative = true;
		BattleClient.getInstance().disConnect();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean returnValue = true;
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& e.getAction() == KeyEvent.ACTION_UP) {
			mBackToHallBtn.performClick();
		} else {
			returnValue = super.dispatchKeyEvent(e);
		}
		return returnValue;
	}

	private void findViews() {
		mContinueGameBtn = (Button) findViewById(R.id.continue_game);
		mBackToHallBtn = (Button) findViewById(R.id.back);

		mMyLevel = (TextView) findViewById(R.id.my_level);
		mMyAddExp = (TextView) findViewById(R.id.my_add_exp);
		mNoReward = (TextView) findViewById(R.id.no_reward);

		mWinOrLose = (ImageView) findViewById(R.id.win_or_lose);
		mDd = (ImageView) findViewById(R.id.dd);
		mCrown = (ImageView) findViewById(R.id.crown);
		mRank = (ImageView) findViewById(R.id.rank);

		mReward = (LinearLayout) findViewById(R.id.reward_layout);

		mMyExp = (ProgressBar) findViewById(R.id.my_exp);

	}

	private void initUI() {
		mContinueGameBtn.setOnClickListener(mContinueGameListener);
		mBackToHallBtn.setOnClickListener(mmBackToHallListener);

		// On a JSONException the trace is printed and the default result from the field
		// initialiser stays in use.
		try {
			finalResult = GacObject.Factory.create(new JSONObject(getIntent()
					.getStringExtra("finalResult")),
					ComplianceFinalResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only rank 1 shows the crown image; any other rank swaps in the lose images and hides the
		// crown and the mDd view.
		switch (finalResult.getRank()) {
		case 1:
			mCrown.setImageResource(R.drawable.rkgk_nonfree_match_crown_1);
			break;

		default:
			mRank.setImageResource(R.drawable.rkgk_compliance_lose);
			mDd.setVisibility(View.INVISIBLE);
			mCrown.setVisibility(View.INVISIBLE);
			mWinOrLose.setImageResource(R.drawable.rkgk_nonfree_match_lose_img);
			break;
		}
		mMyLevel.setText(DataCenter.getDataCenter().getCurrGameLevelTitle());
		// Converts experience to a whole percentage by integer division, e.g. 45 exp with a
		// ceiling of 200 gives 4500 / 200 = 22.
		mMyExp.setProgress(DataCenter.getDataCenter().getCurrGameExp() * 100
				/ DataCenter.getDataCenter().getCurrGameCeilLevelExp());
		mMyAddExp.setText("+" + finalResult.getAddExp());
		
		GacObjectList<RewardInfo> rewardList = finalResult.getRewardInfo();
		LayoutInflater inflater = LayoutInflater.from(this);
		// A missing or empty list only reveals the no-reward text and inflates nothing.
		if (rewardList == null || rewardList.size() == 0) {
			mNoReward.setVisibility(View.VISIBLE);
		} else {
			// A single reward uses the centred "only" slot and hides both paired slots.
			if (rewardList.size() == 1) {
				View view = inflater.inflate(R.layout.rkgk_nonfree_match_reward,
						null);
				RelativeLayout layoutOnly = (RelativeLayout) view
						.findViewById(R.id.only);

				layoutOnly.setVisibility(View.VISIBLE);
				view.findViewById(R.id.one).setVisibility(View.GONE);
				view.findViewById(R.id.two).setVisibility(View.GONE);

				ImageView icon = (ImageView) layoutOnly
						.findViewById(R.id.icon);
				TextView num = (TextView) layoutOnly.findViewById(R.id.num);
				ImageLoader.getInstance().displayImage(rewardList.get(0).getIcon(), icon);
				num.setText(rewardList.get(0).getNum());

				mReward.addView(view);

			} else if (rewardList.size() > 1) {
				// Each row holds two rewards, so the row count rounds up: 5 rewards give (5 + 1) /
				// 2 = 3 rows.
				int loopNum = (rewardList.size() + 1) / 2;
				boolean lastColumOnly;
				// An odd count leaves the last row with one reward.
				if (rewardList.size() % 2 == 0) {
					lastColumOnly = false;
				} else {
					lastColumOnly = true;
				}

				for (int i = 0; i < loopNum; i++) {
					// With 5 rewards, row 2 is the last row; it fills slot "one" from index 4 and
					// hides slot "two".
					if (i == loopNum - 1 && lastColumOnly) {
						// 只有一个
						View view = inflater.inflate(
								R.layout.rkgk_nonfree_match_reward, null);
						RelativeLayout layouotOne = (RelativeLayout) view
								.findViewById(R.id.one);

						view.findViewById(R.id.two).setVisibility(View.GONE);

						ImageView icon = (ImageView) layouotOne
								.findViewById(R.id.icon);
						TextView num = (TextView) layouotOne
								.findViewById(R.id.num);
						ImageLoader.getInstance().displayImage(rewardList.get(i*2).getIcon(), icon);
						num.setText(rewardList.get(i*2).getNum());

						mReward.addView(view);

					} else {
						// A full row i takes rewards 2i and 2i+1, e.g. row 1 shows indices 2 and
						// 3.
						View view = inflater.inflate(
								R.layout.rkgk_nonfree_match_reward, null);
						RelativeLayout layouotOne = (RelativeLayout) view
								.findViewById(R.id.one);
						RelativeLayout layouotTwo = (RelativeLayout) view
								.findViewById(R.id.two);

						ImageView iconOne = (ImageView) layouotOne
								.findViewById(R.id.icon);
						TextView numOne = (TextView) layouotOne
								.findViewById(R.id.num);

						ImageView iconTwo = (ImageView) layouotTwo
								.findViewById(R.id.icon);
						TextView numTwo = (TextView) layouotTwo
								.findViewById(R.id.num);

						ImageLoader.getInstance().displayImage(rewardList.get(i*2).getIcon(), iconOne);
						numOne.setText(rewardList.get(i*2).getNum());
						ImageLoader.getInstance().displayImage(rewardList.get(i*2+1).getIcon(), iconTwo);
						numTwo.setText(rewardList.get(i*2+1).getNum());
						
						mReward.addView(view);

					}

				}

			}
		}

	}
}
