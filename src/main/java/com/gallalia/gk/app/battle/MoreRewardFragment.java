/*
 * Shows the final-round rewards in a full-screen dialog. The reward strings come from a JSON array
 * passed as an argument, and fall back to the sign-up's match reward when that is missing,
 * unparseable or empty. Each entry is split on ':'; the first three get a crown image and the text
 * after the colon in the top layout, and the rest show the part before the colon in red beside
 * that text in the bottom layout. The back button dismisses the dialog.
 */
package com.gallalia.gk.app.battle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.tools.AppUtils;

import org.json.JSONArray;

/**
 * description: 决赛奖励UI
 * 
 * 
 */
public class MoreRewardFragment extends DialogFragment {

	private LinearLayout mRewardTop;
	private LinearLayout mRewardBottom;
	private GacObjectList<String> reward;

	/**
	 * Sets no arguments, so onCreate's read throws inside its try and the sign-up reward list is
	 * used.
	 */
	public static MoreRewardFragment newInstance() {
		MoreRewardFragment giftDialogFragment = new MoreRewardFragment();
		return giftDialogFragment;
	}

	public static MoreRewardFragment newInstance(String moreReward) {
		MoreRewardFragment giftDialogFragment = new MoreRewardFragment();
		Bundle bundle = new Bundle();
		bundle.putString("more_reward", moreReward);
		giftDialogFragment.setArguments(bundle);
		return giftDialogFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here, from absent arguments, a null string or bad JSON, is printed and
		// leaves reward null, which sends it to the fallback below.
		try {
			String rewardStr = getArguments().getString("more_reward");
			reward = GacObject.Factory.createList(new JSONArray(rewardStr),
					String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reward == null || reward.size() == 0) {
			reward = BattleData.getInstance().getSignUp().getMatchReward();
		}
		// Drops the title and uses a translucent full-screen theme.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_more_reward, container,
				false);
		mRewardTop = (LinearLayout) view.findViewById(R.id.reward_top);
		mRewardBottom = (LinearLayout) view.findViewById(R.id.reward_bottom);
		initRewardUI();
		view.findViewById(R.id.back_btn).setOnClickListener(
				new SoundClickListener() {
					@Override
					public void onSoundClick(View v) {
						dismiss();
					}
				});
		return view;
	}

	/**
	 * 动态生成决赛奖励列表
	 */
	private void initRewardUI() {
		// Rows are built in list order, so list position decides the crown.
		int size = reward.size();// 决赛奖励的数量
		int[] crowns = { R.drawable.rkgk_topboard_first_img,// 皇冠的图按第一名，第
															// 二名，第三名。之后全部是没有皇冠的类型
				R.drawable.rkgk_topboard_second_img,
				R.drawable.rkgk_topboard_third_img, };

		Context context = getActivity();
		for (int i = 0; i < size; i++) {
			// Indices 0 to 2 match the three crown images; each row shows only the part after the
			// first colon, for example "1:100 coins" shows "100 coins", and "1:100:x" shows "100".
			if (i <= 2) {// 前三个元素添加的元素是不同的，所以，要分开添加
				LinearLayout topItem = new LinearLayout(context);

				ImageView crown = new ImageView(context);// 创建皇冠图标对象
				crown.setImageResource(crowns[i]);// 设置对应的皇冠
				LinearLayout.LayoutParams crownParams = new LinearLayout.LayoutParams(
						AppUtils.getPixels(30, getActivity()),
						AppUtils.getPixels(30, getActivity()));
				crownParams.leftMargin = AppUtils.getPixels(50, getActivity());// 设置距离左边的距离是50

				TextView rewardTxt = new TextView(context);// 奖励的TextView（内容是，用:分割的情况）
				rewardTxt
						.setTextColor(Color.parseColor("#995621"));
				rewardTxt.setText(reward.get(i).split(":")[1]);
				rewardTxt.setTextSize(13);
				rewardTxt.setSingleLine();
				rewardTxt.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams rewardTxtParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				rewardTxtParam.leftMargin = AppUtils.getPixels(10, getActivity());// 设置距离左边是10

				topItem.addView(crown, crownParams);// 添加两个图标，并且设置对应的文本
				topItem.addView(rewardTxt, rewardTxtParam);

				mRewardTop.addView(topItem);
			} else {// 其余的要一起组装起来
				LinearLayout bottomItem = new LinearLayout(context);

				LinearLayout.LayoutParams bottomItemParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				bottomItemParam.topMargin = AppUtils.getPixels(10, getActivity());// 设置上方距离10

				TextView crown = new TextView(context);
				// Lower rows show the label before the colon in red and the text after it, for
				// example "4-10:50 coins" shows "4-10" then "50 coins".
				crown.setText(reward.get(i).split(":")[0]);
				crown.setTextColor(Color
						.parseColor("#CE5248"));// 红色的字体
				crown.setTextSize(13);
				crown.setSingleLine();
				LinearLayout.LayoutParams crownParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				crownParams.leftMargin = AppUtils.getPixels(50, getActivity());

				TextView rewardTxt = new TextView(context);
				rewardTxt
						.setTextColor(Color.parseColor("#995621"));
				rewardTxt.setText(reward.get(i).split(":")[1]);
				rewardTxt.setTextSize(13);
				rewardTxt.setSingleLine();
				rewardTxt.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams rewardTxtParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rewardTxtParam.leftMargin = AppUtils.getPixels(10, getActivity());

				bottomItem.addView(crown, crownParams);
				bottomItem.addView(rewardTxt, rewardTxtParam);

				mRewardBottom.addView(bottomItem);
			}
		}
	}
}
