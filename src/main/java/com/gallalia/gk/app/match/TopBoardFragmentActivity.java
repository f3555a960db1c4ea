/*
 * Shows a ranked player list from a JSON array passed in the launching Intent, and lets the user
 * switch among four ranking types fetched from the server. onCreate reads the extras, builds the
 * layout, marks the bcoin button as selected and hands the data to initDataAndView. That method
 * swaps in a new ListView and fills a TopBoardAdapter; tapping a row places a popup beside it and
 * loads that player's details through MatchModule. The shared listener handles navigation and
 * ranking-type buttons, and a type button calls intoTopboardByType, whose success callback
 * refreshes mFootContent and rebuilds the list through initDataAndView.
 */
package com.gallalia.gk.app.match;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.adpter.TopBoardAdapter;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.match.TopBoard;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ShaderTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopBoardFragmentActivity extends FatherFragmentActivity {

	private ViewGroup mContainer;
	private ListView mContent;
	/**
	 * Holds the most recently parsed player array; it is replaced on every successful
	 * initDataAndView parse.
	 */
	private JSONArray mDataArray;
	/**
	 * Value of the "history_highest_iq_rank" extra, or -1 when the Intent does not carry it.
	 */
	private int mBestRank;
	private LayoutInflater mInflater;
	private TextView mMyInfo;
	/**
	 * HTML text for the footer line; initDataAndView reads it, so it must be set before each
	 * rebuild.
	 */
	private String mFootContent;

	private TopBoardAdapter adapter;
	private ViewGroup mPlayerInfoView;
	/**
	 * Id of the last clicked view that reached the type-selection code; the ingot and bcoin panels
	 * return before it is updated.
	 */
	private int currentID;

	private ImageView mSelectButton;// 当前选择的List Top Player 类型按钮


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		String data = getIntent().getStringExtra("data");
		mBestRank = getIntent().getIntExtra("history_highest_iq_rank", -1);
		mFootContent = getIntent().getStringExtra("my_rank_desc");

		mContainer = (ViewGroup) mInflater.inflate(R.layout.rkgk_topboard_layout, null);
		mContent = (ListView) mContainer.findViewById(R.id.rkgk_topboard_listview);

		mMyInfo = (TextView) mContainer.findViewById(R.id.rkgk_topboard_myinfo);
		mPlayerInfoView = (ViewGroup) mContainer.findViewById(R.id.rkgk_topboard_player_info);

		mContainer.findViewById(R.id.rkgk_topboard_back).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				finish();
			}
		});

		this.setContentView(mContainer);

		// Default selected list type button
		mSelectButton = (ImageView) mContainer.findViewById(R.id.rkgk_topboard_bcoin_botton);
		// The tag stores the unchecked drawable so the listener can restore this button's normal
		// background when another type is chosen.
		mSelectButton.setTag(R.drawable.rkgk_topboard_bcoin_botton_img);
		currentID = (R.id.rkgk_topboard_bcoin_botton);

		// The currency panel is optional in the layout; its listeners and balance texts are set
		// only when ingot_rl exists.
		if(this.findViewById(R.id.ingot_rl) !=null ){
			findViewById(R.id.ingot_rl).setOnClickListener(listener);
			findViewById(R.id.bcoin_rl).setOnClickListener(listener);
			((TextView) findViewById(R.id.bcoin_tv)).setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
			((TextView) findViewById(R.id.ingot_tv)).setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		}
		initDataAndView(data, mBestRank);
	}


	/**
	 * The mBestRank parameter shadows the field; on a type switch it receives the server's
	 * "my_trend" value rather than the Intent's rank.
	 */
	private void initDataAndView(String data, final int mBestRank) {
		ViewGroup mContentParent = (ViewGroup) mContainer.findViewById(R.id.rkgk_topboard_listview_parent);
		// The current ListView is removed and a new one is added with the same layout params and
		// divider, so each data set gets a list with fresh scroll state, adapter and listeners.
		mContentParent.removeView(mContent);
		RelativeLayout.LayoutParams lllp = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
		ListView tempLv = new ListView(this);
		tempLv.setDivider(mContent.getDivider());
		tempLv.setDrawingCacheBackgroundColor(0x00ffffff);
		tempLv.setDividerHeight(1);
		tempLv.setVerticalScrollBarEnabled(false);
		mContentParent.addView(tempLv, lllp);
		mContent = tempLv;
		// reset adapter
		mContent.setAdapter(null);
		// With null data the new list stays empty, but the touch and item-click listeners below
		// are still attached.
		if (data != null) {
			try {
				// 如果内容不为空显示
				if (!mFootContent.equals("")) {
					// 显示和隐藏最下方自己的个人信息
					mMyInfo.setVisibility(View.VISIBLE);
					mMyInfo.setText(Html.fromHtml(mFootContent));
				} else {
					mMyInfo.setVisibility(View.INVISIBLE);
				}

				// Each element must be an object with avatar, nickname, rank, an int number and
				// rk_uid; a missing key throws JSONException, and since the adapter is created
				// after the loop, the list is left without an adapter.
				mDataArray = new JSONArray(data);
				ArrayList<String[]> mRawDataList = new ArrayList<String[]>();
				for (int i = 0; i < mDataArray.length(); i++) {
					JSONObject json = (JSONObject) mDataArray.get(i);
					// The adapter reads rows by index in this order, with number converted to a
					// string: avatar, nickname, rank, number, uid.
					String[] one = new String[] { json.getString("avatar"), json.getString("nickname"),
							json.getString("rank"), String.valueOf(json.getInt("number")), json.getString("rk_uid") };
					mRawDataList.add(one);
				}
				adapter = new TopBoardAdapter();
				adapter.setLayoutInflater(mInflater);
				mContent.setAdapter(adapter);
				adapter.setData(mRawDataList, mBestRank);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Any touch on the list hides the player popup; returning false lets scrolling and item
		// clicks continue normally.
		tempLv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mPlayerInfoView.setVisibility(View.INVISIBLE);
				return false;
			}
		});

		tempLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 设定初始值
				View avatar = view.findViewById(R.id.rkgk_topboard_item_avatar_iv);
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_name)).setText("昵称：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_level)).setText("等级：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_bcoin)).setText("酷币：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_iq)).setText("智商：");
				((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_match)).setText("比赛：");

				// Top is the list parent's top plus the row's top plus half the avatar's height,
				// e.g. 200 + 120 + 80/2 = 360; left is the parent's left plus the avatar's right
				// edge plus 50, e.g. 0 + 90 + 50 = 140.
				int top = mContainer.findViewById(R.id.rkgk_topboard_listview_parent).getTop() + view.getTop()
						+ (avatar.getBottom() - avatar.getTop()) / 2;
				int left = mContainer.findViewById(R.id.rkgk_topboard_listview_parent).getLeft() + avatar.getRight()
						+ 50;
				RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) mPlayerInfoView.getLayoutParams();
				rllp.leftMargin = left;
				rllp.topMargin = top;
				mPlayerInfoView.setLayoutParams(rllp);
				mPlayerInfoView.setVisibility(View.VISIBLE);
				// Brought to front so the popup draws above the list, which was re-added to the
				// layout after it.
				mPlayerInfoView.bringToFront();

				// 获取当前用户信息
				MatchModule.getTopBoardPlayerInfo(adapter.getPlayerUID(position), new RestCallback<GacRestObject>() {
					// Each label gets its prefix plus the server value; if a key is missing,
					// labels already filled keep their values and the rest keep the bare prefixes
					// set before the request.
					public void onSuccess(GacRestObject result) {
						JSONObject json = result.getInnerJSONObject();
						try {
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_name)).setText("昵称："
									+ json.getString("nickname"));
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_level)).setText("等级："
									+ json.getString("game_level_title"));
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_bcoin)).setText("酷币："
									+ json.getInt("bcoin"));
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_iq)).setText("智商："
									+ json.getInt("game_iq"));
							((TextView) mPlayerInfoView.findViewById(R.id.rkgk_topboard_player_match)).setText("比赛："
									+ json.getInt("champion_num") + "胜/" + json.getInt("non_champion_num") + "败");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On failure the popup stays visible showing only the label prefixes.
					public void onFailure(int restCode, Throwable throwable) {
					}
				});
			};
		});
	}

	// 四个Button的响应

	private SoundClickListener listener = new SoundClickListener() {

		// The popup is hidden on every click; the ingot and bcoin panels then open their screens
		// and return before any selection state changes.
		public void onSoundClick(View v) {
			// 隐藏玩家信息详情
			mPlayerInfoView.setVisibility(View.INVISIBLE);

			// 共享点击事件
			if (v.getId() == R.id.back_game) {
				finish();
			} else if (v.getId() == R.id.ingot_rl) {
					startActivity(new Intent(TopBoardFragmentActivity.this,
							ExchangeActivity.class));
					return;
			} else if (v.getId() == R.id.bcoin_rl) {
					startActivity(new Intent(TopBoardFragmentActivity.this,
							RechargeActivity.class));
					return;
			}

			currentID = v.getId();
			// This branch hides the shadow and info panel instead of switching the ranking type.
			if (v.getId() == R.id.rkgk_topboard_back) {
				
				mContainer.findViewById(R.id.rkgk_topboard_shadow).setVisibility(View.GONE);
				mContainer.findViewById(R.id.rkgk_topboard_info_rl).setVisibility(View.GONE);
				
			} else {
				// 初始化菜单栏
				mSelectButton.setBackgroundResource((Integer) mSelectButton.getTag());
				// 列表初始位置
				mContent.setSelectionFromTop(0, 0);
				// Each type branch sets the title, starts the fetch, shows the checked drawable,
				// stores the unchecked drawable in the tag and becomes mSelectButton. The old
				// button's background was already restored, so clicking the selected button resets
				// it and then checks it again.
				if (currentID == R.id.rkgk_topboard_iq_botton) {
					((ShaderTextView) mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("智商榜");
					intoTopboardByType(v, "iq");
					((ImageView) v).setBackgroundResource(R.drawable.rkgk_topboard_iq_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_iq_botton_img);
					((TextView) mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("胜局+1，负局-1，净胜局的数量排行");
					mSelectButton = (ImageView) v;
				} else if (currentID == R.id.rkgk_topboard_bcoin_botton) {
					((ShaderTextView) mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("土豪榜");
					intoTopboardByType(v, "bcoin");
					((ImageView) v).setBackgroundResource(R.drawable.rkgk_topboard_bcoin_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_bcoin_botton_img);
					((TextView) mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("账户酷币总数的排行");
					mSelectButton = (ImageView) v;
				} else if (currentID == R.id.rkgk_topboard_bcoin_week_botton) {
					((ShaderTextView) mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("赚金榜");
					intoTopboardByType(v, "bcoin_week");
					((ImageView) v).setBackgroundResource(R.drawable.rkgk_topboard_bcoin_week_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_bcoin_week_botton_img);
					((TextView) mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("赢取的酷币总数排行，榜单每周日0点刷新");
					mSelectButton = (ImageView) v;
				} else if (currentID == R.id.rkgk_topboard_match_win_week_botton) {
					((ShaderTextView) mContainer.findViewById(R.id.rkgk_topboard_title_iv)).setText("夺冠榜");
					intoTopboardByType(v, "match_win_week");
					((ImageView) v).setBackgroundResource(R.drawable.rkgk_topboard_match_win_week_botton_check_img);
					v.setTag(R.drawable.rkgk_topboard_match_win_week_botton_img);
					((TextView) mContainer.findViewById(R.id.rkgk_topboard_title_info)).setText("参加比赛获得冠军的次数排行，榜单每周日0点刷新");
					mSelectButton = (ImageView) v;
				}
			}
		};

	};

	/**
	 * Routes clicks sent to the activity's onClick(View) through the same listener, so they get
	 * identical handling.
	 */
	public void onClick(View v) {
		listener.onClick(v);
	}

	/**
	 * The side string is sent as rank_type with method rank.rank_list; the progress dialog stays
	 * up until either callback dismisses it.
	 */
	private void intoTopboardByType(View v, String side) {
		final ProgressDialog dialog = ProgressDialog.newInstance();
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("method", "rank.rank_list");
		params.put("rank_type", side);
		GKHttpWrapper.get(params, TopBoard.class, new RestCallback<TopBoard>() {
			@Override
			public void onSuccess(TopBoard result) {
				dialog.dismiss();
				// A null result only dismisses the dialog and leaves the current list unchanged.
				if (result != null)
					try {
						mFootContent = result.getInnerJSONObject().getString("my_rank_desc");
						// my_rank_desc is stored first because initDataAndView reads mFootContent;
						// the player array is turned back into a string and parsed again, and
						// my_trend becomes the adapter's rank argument.
						initDataAndView(result.getAllPlayers().toString(), result.getInnerJSONObject().getInt(
								"my_trend"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				dialog.dismiss();
			}
		});
	}

}
