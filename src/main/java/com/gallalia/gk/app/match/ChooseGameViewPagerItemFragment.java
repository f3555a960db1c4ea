/*
 * Fills one pager page with up to three games taken from the hosting HallActivity's choose-game
 * list. The index argument picks the slice that starts at index * 3. canDisplayCount decides how
 * many of the three item layouts to bind, and initItemData binds each one. Tapping a game reloads
 * match data through the activity when its package is installed. Otherwise the download is
 * reported to the server and the download URL is opened.
 */
package com.gallalia.gk.app.match;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.GameModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.game.GameInfo;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.XLog;

import java.util.ArrayList;

public class ChooseGameViewPagerItemFragment extends Fragment {

	private int index;

	/**
	 * The index travels in the argument bundle, so it is kept with the fragment and read back in
	 * onCreate.
	 */
	public static ChooseGameViewPagerItemFragment newInstance(int index) {

		ChooseGameViewPagerItemFragment newFragment = new ChooseGameViewPagerItemFragment();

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
		final View view = inflater.inflate(R.layout.rkgk_choose_game_viewpager_layout, container, false);
		XLog.i("wanges", "ChooseGameViewPagerItemFragment----");
		initData(view);

		return view;
	}

	private void initData(final View view) {

		// Requires the host to be a HallActivity, since the cast throws for any other activity.
		HallActivity main = (HallActivity) getActivity();
		final ArrayList<GameInfo> chooseGameList = main.getChooseGameList();

		// With no games, only the no-data tip is shown, and its click handler does nothing.
		if (chooseGameList == null || chooseGameList.size() == 0) {
			TextView nodataTipTV = (TextView) view.findViewById(R.id.nodata_tip_tv);
			nodataTipTV.setVisibility(View.VISIBLE);

			nodataTipTV.setOnClickListener(new SoundClickListener() {

				@Override
				public void onSoundClick(View v) {
				}
			});

		} else {
			// initItemData makes each layout it binds visible. Layouts beyond tabCount are left
			// untouched.
			int tabCount = canDisplayCount(chooseGameList);
			if (tabCount == 1) {
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				laytoutItem1.setVisibility(View.VISIBLE);
				initItemData(laytoutItem1, chooseGameList.get(index * 3));

			} else if (tabCount == 2) {
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				View laytoutItem2 = view.findViewById(R.id.match_item2);
				initItemData(laytoutItem1, chooseGameList.get(index * 3));
				initItemData(laytoutItem2, chooseGameList.get(index * 3 + 1));

			} else if (tabCount == 3) {
				View laytoutItem1 = view.findViewById(R.id.match_item1);
				View laytoutItem2 = view.findViewById(R.id.match_item2);
				View laytoutItem3 = view.findViewById(R.id.match_item3);
				initItemData(laytoutItem1, chooseGameList.get(index * 3));
				initItemData(laytoutItem2, chooseGameList.get(index * 3 + 1));
				initItemData(laytoutItem3, chooseGameList.get(index * 3 + 2));
			}

		}

	}

	private void initItemData(final View laytoutItem, final GameInfo gameInfo) {
		laytoutItem.setVisibility(View.VISIBLE);

		ImageView gameIcon = (ImageView) laytoutItem.findViewById(R.id.game_icon);
		ImageLoader.getInstance().displayImage(gameInfo.getIcon(),gameIcon);

		TextView titleTV = (TextView) laytoutItem.findViewById(R.id.title_tv);
		titleTV.setText(gameInfo.getName());
		
		TextView playNum = (TextView) laytoutItem.findViewById(R.id.game_players_num);
		playNum.setText("在线"+gameInfo.getPlayersNum()+"人");

		final String packageName = gameInfo.getPackageFileName();
		final String appId = gameInfo.getAppid();
		final String downloadUrl = gameInfo.getAndroidUrl();

		laytoutItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isAppInstalled(getActivity(), packageName)) {
					HallActivity main = (HallActivity) getActivity();
					main.loadMatchData();	

				} else {

					// Both server callbacks ignore the outcome, and the view intent below is sent
					// without waiting for them.
					GameModule.submitGameDownload(appId, new RestCallback<GacRestObject>() {

						@Override
						public void onSuccess(GacRestObject result) {

						}

						@Override
						public void onFailure(int restCode, Throwable throwable) {

						}
					});
					
					// With no download URL, the tap only reports the download.
					if (downloadUrl != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(downloadUrl));
						getActivity().startActivity(intent);
					}
				}
			}
		});

		View gamelayoutItem = laytoutItem.findViewById(R.id.enter);
		// The enter button forwards to the item's own click listener, so both take the same path.
		gamelayoutItem.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				laytoutItem.performClick();
			}
		});

	}

	/**
	 * 
	 * @param gameInfoList
	 * @return 返回需要显示的子布局个数
	 */
	private int canDisplayCount(ArrayList<GameInfo> gameInfoList) {

		// Pages are filled three at a time, and only the last page can be partial. With 7 games,
		// pageCount is 3, so index 2 shows 7 % 3 = 1 game (position 6) while indexes 0 and 1 show
		// 3 each. With 6 games, every page shows 3.
		int pageCount = (int) Math.ceil(gameInfoList.size() / 3.0);

		if (index >= pageCount - 1 && (gameInfoList.size() % 3 != 0)) {
			return gameInfoList.size() % 3;
		} else {
			return 3;
		}
	}

}
