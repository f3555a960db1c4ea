/*
 * Shows a full-screen, translucent, untitled dialog with one row per reward, each with an icon,
 * name and title. It is dismissed by a tap anywhere, 5 s after its view is created, or when
 * instance state is saved. The reward list is passed through newInstance and read once while the
 * view is built.
 */
package com.gallalia.gk.app.battle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.RewardInfo;

public class RewardFragment extends DialogFragment {
	
	private GacObjectList<RewardInfo> rewardInfos;
	private LinearLayout container;
	private View view;

	public static RewardFragment newInstance(GacObjectList<RewardInfo> rewardInfos) {
		RewardFragment rewardFragment = new RewardFragment();
		// The list is kept in a plain field; initUI iterates it, so it must be non-null when the
		// view is created.
		rewardFragment.rewardInfos = rewardInfos;
		return rewardFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.rkgk_nonfree_match_result_champion, null);
		
		findViews();
		initUI();
		
		transActivity();
		return view;
	}
	
	private void findViews() {
		container = (LinearLayout) view.findViewById(R.id.container);
	}

	private void initUI() {
		// A tap anywhere on the dialog's root view closes it.
		view.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Rows are added in list order; an empty list shows the layout with no rows.
		for (RewardInfo rewardInfo : rewardInfos) {
			View view = inflater.inflate(R.layout.rkgk_reward_show_item, null);
			ImageView rewardIcon = (ImageView) view.findViewById(R.id.reward_icon);
			TextView rewardName = (TextView) view.findViewById(R.id.reward_name);
			TextView rewardTitle = (TextView) view.findViewById(R.id.reward_title);
			
			ImageLoader.getInstance().displayImage(rewardInfo.getIcon(), rewardIcon);
			rewardName.setText(rewardInfo.getName());
			rewardTitle.setText(rewardInfo.getTitle());
			
			container.addView(view);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Dismissing before state is saved keeps the dialog from being restored without its reward
		// list. The state is already being saved, so the dismissal may not be kept in it.
		dismissAllowingStateLoss();
		super.onSaveInstanceState(outState);
	}
	
	/** 5秒后自动关闭 */
	private void transActivity() {
		// The handler runs dismiss 5000 ms after the view is created.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		}, 5000);

	}

}
