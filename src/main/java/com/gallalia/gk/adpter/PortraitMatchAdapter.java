/*
 * Binds match entries to list rows, showing title, icon and entry demand, plus either a signup
 * limit or a first-place reward. It also attaches a signup click handler chosen by match type. The
 * match list is a static field that each constructor call overwrites, so all instances share the
 * list passed last. Types 2 and 0 go through switchListener, which swaps in
 * AcitivityMatchClickListener for activity matches. That listener fetches the match details behind
 * a progress dialog and opens ActivityMatchActivity with them. Type 3 always uses the compliance
 * listener.
 */
package com.gallalia.gk.adpter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.battle.ActivityMatchActivity;
import com.gallalia.gk.battle.SignUpComplianceListener;
import com.gallalia.gk.battle.SignUpFreeListener;
import com.gallalia.gk.battle.SignUpNonFreeListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.match.ActivityMatchInfo;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.widget.ProgressDialog;

public class PortraitMatchAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * This field is static and replaced by each constructor, so getCount and getItem on every
	 * instance read the same list.
	 */
	public static GacObjectList<Match> matchList = GacObject.Factory.createList(Match.class);

	public PortraitMatchAdapter(GacObjectList<Match> matchList, Activity context) {
		PortraitMatchAdapter.matchList = matchList;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return matchList.size();
	}

	@Override
	public Object getItem(int position) {
		return matchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.rkgk_match_listview_item1,
					null);
			viewHolder.titleTV = (TextView) convertView
					.findViewById(R.id.title_tv);
			viewHolder.freeMatchTV = (ImageView) convertView
					.findViewById(R.id.match_free_iv);
			viewHolder.singupDemandLL = (LinearLayout) convertView
					.findViewById(R.id.signin_demand_ll);
			viewHolder.digitView = (TextView) convertView
					.findViewById(R.id.signup_demand_tv);
			viewHolder.matchCategrayIV = (ImageView) convertView
					.findViewById(R.id.match_categray_iv);
			viewHolder.signupBtn = (Button) convertView
					.findViewById(R.id.signup_btn);
			viewHolder.signupLimitTV = (TextView) convertView
					.findViewById(R.id.signin_limit_tv);
			viewHolder.rewardLL = (LinearLayout) convertView
					.findViewById(R.id.reward_item_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Match matchObject = (Match) getItem(position);
		viewHolder.titleTV.setText(matchObject.getMatchName());
		// The icon is cleared first so a recycled row does not keep the previous match's icon
		// while the new one loads.
		viewHolder.matchCategrayIV.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(matchObject.getMatchIcon(),
				viewHolder.matchCategrayIV);
		// A demand naming one of these three currencies has its currency name cut from the end to
		// leave the amount, e.g. "100金币" shows "100". Any other demand hides the demand row.
		if (matchObject.getMatchDemand().contains("金币")
				|| matchObject.getMatchDemand().contains("酷币")
				|| matchObject.getMatchDemand().contains("大师分")) {
			String matchDemandNum = matchObject.getMatchDemand().substring(0,
					matchObject.getMatchDemand().length()
							- (matchObject.getMatchDemand().contains("大师分") ? 3 : 2));
			viewHolder.singupDemandLL.setVisibility(View.VISIBLE);
			// The free-match image is hidden whenever a demand amount is shown.
			viewHolder.freeMatchTV.setVisibility(View.GONE);
			viewHolder.digitView.setText(String.valueOf(matchDemandNum));
		} else {
			viewHolder.singupDemandLL.setVisibility(View.GONE);
		}

		// 报名的处理
		View.OnClickListener listener = null;
		// Type 2 shows the signup limit text in place of the reward row. It signs up through the
		// free listener unless this is an activity match.
		if (matchObject.getMatchType() == 2) {
			viewHolder.rewardLL.setVisibility(View.GONE);
			viewHolder.signupLimitTV.setVisibility(View.VISIBLE);
			viewHolder.signupLimitTV.setText(matchObject.getMatchLimit());
			listener = switchListener(matchObject, new SignUpFreeListener(
					mContext, matchObject.getCompetitionSystemId()));
		} else if (matchObject.getMatchType() == 0) {
			// Type 0 shows the reward row, where reward icon 1, 2 or 3 picks one of three bundled
			// drawables.
			viewHolder.rewardLL.setVisibility(View.VISIBLE);
			viewHolder.signupLimitTV.setVisibility(View.GONE);
			TextView rewardTV = (TextView) viewHolder.rewardLL
					.findViewById(R.id.reward_tv);
			ImageView NO1RewardIV = (ImageView) viewHolder.rewardLL
					.findViewById(R.id.NO1_reward_iv);
			rewardTV.setText(matchObject.getMatchReward().getReward());
			int rewardIcon = matchObject.getMatchReward().getIcon();
			if (rewardIcon == 1) {
				NO1RewardIV.setImageResource(R.drawable.rkgk_bcoin_icon);
			} else if (rewardIcon == 2) {
				NO1RewardIV
						.setImageResource(R.drawable.rkgk_master_score_icon);
			} else if (rewardIcon == 3) {
				NO1RewardIV
						.setImageResource(R.drawable.rkgk_blue_diamonds_icon);
			}
			// Signup uses the non-free listener unless the match is flagged as an activity match.
			listener = switchListener(matchObject, new SignUpNonFreeListener(
					mContext, matchObject.getCompetitionSystemId()));
		} else if (matchObject.getMatchType() == 3) {
			// Type 3 uses the same reward display as type 0, plus icon 0, which loads the reward
			// image from its URL.
			viewHolder.rewardLL.setVisibility(View.VISIBLE);
			viewHolder.signupLimitTV.setVisibility(View.GONE);
			TextView rewardTV = (TextView) viewHolder.rewardLL
					.findViewById(R.id.reward_tv);
			ImageView NO1RewardIV = (ImageView) viewHolder.rewardLL
					.findViewById(R.id.NO1_reward_iv);
			rewardTV.setText(matchObject.getMatchReward().getReward());
			int rewardIcon = matchObject.getMatchReward().getIcon();
			if (rewardIcon == 1) {
				NO1RewardIV.setImageResource(R.drawable.rkgk_bcoin_icon);
			} else if (rewardIcon == 2) {
				NO1RewardIV
						.setImageResource(R.drawable.rkgk_master_score_icon);
			} else if (rewardIcon == 3){
				NO1RewardIV.setImageResource(R.drawable.rkgk_blue_diamonds_icon);
			} else if (rewardIcon == 0){
				ImageLoader.getInstance().displayImage(matchObject.getMatchReward().getUrl(), NO1RewardIV);
			}
			// Compliance matches skip switchListener, so the activity-match flag is not checked
			// for this type.
			listener = new SignUpComplianceListener(mContext,
					matchObject.getCompetitionSystemId());
		} else {
			// Any other type shows a toast and leaves the listener null.
			Toast.makeText(mContext, "该类型暂不支持！", 1000).show();
		}

		// Setting null removes any listener a recycled row carried, so unsupported types do
		// nothing on tap.
		viewHolder.signupBtn.setOnClickListener(listener);
		convertView.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * Returns the activity-match listener when the match is flagged as one, otherwise the listener
	 * passed in. The activity listener needs only the competition system id.
	 */
	private View.OnClickListener switchListener(Match match,
			View.OnClickListener defaultListener) {
		if (match.getIsActivityMatch()) {
			return new AcitivityMatchClickListener(
					match.getCompetitionSystemId());
		} else {
			return defaultListener;
		}
	}

	private class AcitivityMatchClickListener extends SoundClickListener {
		private String competitionSystemId = "";

		public AcitivityMatchClickListener(String competitionSystemId) {
			this.competitionSystemId = competitionSystemId;
		}

		@Override
		public void onSoundClick(View v) {
			// A new dialog is created on each tap and is dismissed in both callbacks below.
			final ProgressDialog mProgressDialog = ProgressDialog
					.newInstance();
			mProgressDialog.setTips(mContext.getString(R.string.rkgk_wait));
			mProgressDialog.show();

			MatchModule.getActivityMatchInfo(competitionSystemId,
					new DefaultHttpRequestCallback<ActivityMatchInfo>() {
						@Override
						public void onSuccess(ActivityMatchInfo result) {
							mProgressDialog.dismiss();

							// The result can arrive after the activity has closed, so the next
							// screen is started only while the activity is still alive. The
							// details travel as a JSON string extra beside the id.
							if (mContext != null && !mContext.isFinishing()) {
								Intent intent = new Intent(mContext,
										ActivityMatchActivity.class);
								intent.putExtra("competitionSystemId",
										competitionSystemId);
								intent.putExtra("activity_match_info", result
										.getInnerJSONObject().toString());
								mContext.startActivity(intent);
							}
						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {
							// The base failure handling runs before the dialog is dismissed.
							super.onFailure(restCode, throwable);
							mProgressDialog.dismiss();
						}
					});

		}

	}

	class ViewHolder {
		TextView digitView;
		ImageView freeMatchTV;
		TextView titleTV;
		TextView signupDemandPreTV;
		LinearLayout singupDemandLL;
		ImageView matchCategrayIV;
		TextView signupLimitTV;
		Button signupBtn;
		LinearLayout rewardLL;
	}

}
