/*
 * Fills one pager page with up to three match cards from the hosting HallActivity's match list,
 * taking the slice that starts at index * 3. Each card shows the match name, icon and sign-up
 * demand, then either a limit text or a reward row depending on the match type. The match type
 * also picks the sign-up click listener. The static isRecommanded flag is shared by every page:
 * building page 0 resets it, and the first card bound afterwards gets the recommended badge. With
 * no matches, the page shows a tip that asks the activity to reload.
 */
package com.gallalia.gk.app.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.AcitivityMatchClickListener;
import com.gallalia.gk.battle.SignUpComplianceListener;
import com.gallalia.gk.battle.SignUpFreeListener;
import com.gallalia.gk.battle.SignUpNonFreeListener;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.tools.XLog;

public class MatchViewPagerItemFragment extends Fragment {

	private int index;
	private final String tag = "MatchViewPagerItemFragment";
	/**
	 * Static, so it lives across page instances and is reset only when page 0 builds its view.
	 */
	public static boolean isRecommanded = false;

	public static MatchViewPagerItemFragment newInstance(int index) {
		MatchViewPagerItemFragment newFragment = new MatchViewPagerItemFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		index = getArguments().getInt("index", 0);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.rkgk_match_viewpager_layout, container, false);

		initData(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@SuppressWarnings("deprecation")
	private void initData(final View view) {

		// Must be hosted by HallActivity, since the cast throws otherwise. main is also captured
		// by the retry handler below.
		final HallActivity main = (HallActivity) getActivity();
		GacObjectList<Match> matchList = main.getMatchList();

		if (matchList == null || matchList.size() == 0) {
			TextView nodataTipTV = (TextView) view.findViewById(R.id.nodata_tip_tv);
			nodataTipTV.setVisibility(View.VISIBLE);

			nodataTipTV.setOnClickListener(new SoundClickListener() {

				@Override
				public void onSoundClick(View v) {
					main.loadMatchData();
					XLog.i("wanges", "MatchViewPagerItemFragment main.loadMatchData()");
				}
			});

		} else {
			// Resetting here, before page 0's cards are bound, puts the badge on page 0's first
			// card when that page is built first. Pages built later find the flag already set.
			if (index == 0) {
				isRecommanded = false;
			}
			int tabCount = canDisplayCount(matchList);
			if (tabCount == 1) {
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				laytoutItem1.setVisibility(View.VISIBLE);
				initItemData(laytoutItem1, matchList.get(index * 3));

			} else if (tabCount == 2) {
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				View laytoutItem2 = view.findViewById(R.id.match_item2);
				initItemData(laytoutItem1, matchList.get(index * 3));
				initItemData(laytoutItem2, matchList.get(index * 3 + 1));

			} else if (tabCount == 3) {
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				View laytoutItem2 = view.findViewById(R.id.match_item2);
				View laytoutItem3 = view.findViewById(R.id.match_item3);
				initItemData(laytoutItem1, matchList.get(index * 3));
				initItemData(laytoutItem2, matchList.get(index * 3 + 1));
				initItemData(laytoutItem3, matchList.get(index * 3 + 2));
			}

		}

	}

	@SuppressWarnings("deprecation")
	private void initItemData(final View laytoutItem, final Match match) {
		laytoutItem.setVisibility(View.VISIBLE);

		final TextView titleTV = (TextView) laytoutItem.findViewById(R.id.title_tv);
		final ImageView freeMatchTV = (ImageView) laytoutItem.findViewById(R.id.free_match_iv);
		LinearLayout singupDemandLL = (LinearLayout) laytoutItem.findViewById(R.id.signin_demand_ll);
		TextView digitView = (TextView) laytoutItem.findViewById(R.id.signup_demand_tv);
		ImageView matchIconIV = (ImageView) laytoutItem.findViewById(R.id.match_icon_iv);
		final LinearLayout matchItemBottomLL = (LinearLayout) laytoutItem.findViewById(R.id.match_item_bottom_ll);
		Button signupBtn = (Button) laytoutItem.findViewById(R.id.signup_btn);
		TextView signupLimitTV = (TextView) laytoutItem.findViewById(R.id.signin_limit_tv);
		LinearLayout rewardLL = (LinearLayout) laytoutItem.findViewById(R.id.reward_item_ll);
		titleTV.setText(match.getMatchName());
		// Only the first card bound since the last reset sets the flag and shows the badge. Every
		// other card leaves the badge view as the layout has it.
		if (!isRecommanded) {
			isRecommanded = true;
			laytoutItem.findViewById(R.id.recommanded_iv).setVisibility(View.VISIBLE);
		}

		freeMatchTV.setVisibility(View.GONE);
		// Only demands naming one of these three units show the amount. The trailing unit characters
		// are dropped, so "100金币" shows "100".
		if (match.getMatchDemand().contains("金币") || match.getMatchDemand().contains("酷币")
				|| match.getMatchDemand().contains("大师分")) {
			// The cut is by length alone: three characters when the demand ends with 大师分,
			// otherwise two, whichever unit matched. So "50大师分" (5 characters) becomes "50".
			int unitLength = match.getMatchDemand().endsWith("大师分") ? 3 : 2;
			String matchDemand = match.getMatchDemand().substring(0, match.getMatchDemand().length() - unitLength);

			freeMatchTV.setVisibility(View.GONE);
			digitView.setText(matchDemand);

		} else {
			// Demands naming none of the three units hide the whole demand row.
			singupDemandLL.setVisibility(View.GONE);
		}

		// Clears the old icon before the image loader sets the new one.
		matchIconIV.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(match.getMatchIcon(),matchIconIV);

		View.OnClickListener l = null;

		// The match type chooses both the layout and the listener. Type 2 shows the limit text
		// with a free sign-up, type 0 shows the reward row with a paid sign-up, and type 3 uses
		// the compliance listener directly. Any other type shows a toast and leaves l null, so
		// neither the button nor the card gets a click listener.
		if (match.getMatchType() == 2) {
			rewardLL.setVisibility(View.GONE);
			signupLimitTV.setVisibility(View.VISIBLE);
			signupLimitTV.setText(match.getMatchLimit());
			l = switchListener(match, new SignUpFreeListener(getActivity(), match.getCompetitionSystemId()));
		} else if (match.getMatchType() == 0) {
			rewardLL.setVisibility(View.VISIBLE);
			signupLimitTV.setVisibility(View.GONE);

			TextView reward = (TextView) rewardLL.findViewById(R.id.reward_tv);
			ImageView NO1RewardIV = (ImageView) rewardLL.findViewById(R.id.NO1_reward_iv);

			reward.setText(match.getMatchReward().getReward());
			int icon = match.getMatchReward().getIcon();
			// Icon codes 1 to 3 pick bundled drawables and 0 loads the reward's URL. Any other
			// code leaves the image as the layout set it.
			if (icon == 1) {
				NO1RewardIV.setImageResource(R.drawable.rkgk_bcoin_icon);
			} else if (icon == 2) {
				NO1RewardIV.setImageResource(R.drawable.rkgk_master_score_icon);
			} else if (icon == 3) {
				NO1RewardIV.setImageResource(R.drawable.rkgk_blue_diamonds_icon);
			} else if (icon == 0) {
				ImageLoader.getInstance().displayImage(match.getMatchReward().getUrl(),NO1RewardIV);
			}

			l = switchListener(match, new SignUpNonFreeListener(getActivity(), match.getCompetitionSystemId()));
		} else if (match.getMatchType() == 3) {
			// Type 3 skips switchListener, so it keeps this listener even for activity matches.
			l = new SignUpComplianceListener(getActivity(), match.getCompetitionSystemId());
		} else {
			Toast.makeText(getActivity(), "该类型暂不支持！", 1000).show();
		}
		signupBtn.setText(match.getBtn());
		signupBtn.setOnClickListener(l);
		// The card and its button share one listener, so tapping either one signs up the same way.
		laytoutItem.setOnClickListener(l);

		laytoutItem.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					titleTV.setBackgroundResource(R.drawable.rkgk_match_item_title_press);
					matchItemBottomLL.setBackgroundResource(R.drawable.rkgk_match_item_bottom_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					titleTV.setBackgroundResource(R.drawable.rkgk_match_item_title_normal);
					matchItemBottomLL.setBackgroundResource(R.drawable.rkgk_match_item_bottom_normal);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the pressed background is shown.
				return false;
			}
		});

	}

	/**
	 * Activity matches always get AcitivityMatchClickListener and the passed listener is
	 * discarded. Other matches keep the listener they were given.
	 */
	private View.OnClickListener switchListener(final Match match, final View.OnClickListener listener) {
		if (match.getIsActivityMatch()) {
			return new AcitivityMatchClickListener(match.getCompetitionSystemId(), getActivity());
		} else {
			return listener;
		}
	}

	/**
	 * 
	 * @param matchList
	 * @return 返回需要显示的子布局个数
	 */
	private int canDisplayCount(GacObjectList<Match> matchList) {

		// Same paging rule as the game chooser: only the last page can hold fewer than three
		// cards. With 4 matches, pageCount is 2, so index 1 shows 4 % 3 = 1 card and index 0 shows
		// 3.
		int pageCount = (int) Math.ceil(matchList.size() / 3.0);

		if (index >= pageCount - 1 && (matchList.size() % 3 != 0)) {
			return matchList.size() % 3;
		} else {
			return 3;
		}

	}

}
