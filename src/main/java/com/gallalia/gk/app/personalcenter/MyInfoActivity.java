/*
 * Shows the player's profile: avatar, nickname, level title, coins, ingots, IQ, experience
 * progress, login type and UID, all read from DataCenter, plus a match record fetched from the
 * server. It registers with NotificationCenter while alive. update() redraws the avatar or
 * nickname from a notification's payload, or reruns initData after a third-party account login.
 * Taps open the avatar and nickname dialogs, the recharge and exchange screens, a level
 * description dialog after fetching its data, and the account login dialog.
 */
package com.gallalia.gk.app.personalcenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.login.LoginWidget;
import com.gallalia.gk.model.personalcenter.LevelDescList;
import com.gallalia.gk.model.personalcenter.MatchRecord;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.XLog;

import java.util.Observable;
import java.util.Observer;

/**
 * 个人中心
 */
public class MyInfoActivity extends FatherFragmentActivity implements Observer {

	private ImageView mAvatarIV;
	/**
	 * The bindings cross over: mBcoinTV and mIngotTV are bound to the _top ids. The ...Top fields
	 * are bound to bcoin_tv and ingot_tv and exist only in portrait.
	 */
	private TextView mNicknameTV, mCurrGameLevelTitleTV, mBcoinTV, mBcoinTVTop, mIngotTV, mIngotTVTop,
			mMatchRecordTV, mIQTV, mAccountTV, mUIDTV;
	private RelativeLayout mAvatarRL;
	private ProgressBar mCurrGameExpProgressBar;
	private TextView mExpPercentTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_my_info_layout);
		// Paired with deleteObserver in onDestroy, so the shared center stops calling update once
		// the activity is destroyed.
		NotificationCenter.defaultCenter().addObserver(this);
		// findView must run before initData, because initData writes into the fields it binds.
		findView();
		initData();
	}

	private void findView() {
		mAvatarIV = (ImageView) findViewById(R.id.avatar_iv);
		mAccountTV = (TextView) findViewById(R.id.account_tv);
		mUIDTV = (TextView) findViewById(R.id.uid_tv);
		mNicknameTV = (TextView) findViewById(R.id.nickname_tv);
		mCurrGameExpProgressBar = (ProgressBar) findViewById(R.id.curr_game_exp_progressbar);
		mExpPercentTV = (TextView) findViewById(R.id.exp_percent_tv);
		mCurrGameLevelTitleTV = (TextView) findViewById(R.id.game_level_tv);
		mBcoinTV = (TextView) findViewById(R.id.bcoin_tv_top);
		mIngotTV = (TextView) findViewById(R.id.ingot_tv_top);
		mMatchRecordTV = (TextView) findViewById(R.id.match_record_tv);
		mIQTV = (TextView) findViewById(R.id.iq_tv);

		findViewById(R.id.back_btn).setOnClickListener(listener);
		findViewById(R.id.avatar_rl).setOnClickListener(listener);
		findViewById(R.id.level_explain_iv).setOnClickListener(listener);
		findViewById(R.id.change_accout_btn).setOnClickListener(listener);
		findViewById(R.id.recharge_iv).setOnClickListener(listener);
		findViewById(R.id.edit_nickname_ll).setOnClickListener(listener);

		// mOrientation comes from FatherFragmentActivity. These views are set once here from raw
		// DataCenter numbers, and initData does not refresh them.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mBcoinTVTop = (TextView) findViewById(R.id.bcoin_tv);
			mBcoinTVTop.setText(DataCenter.getDataCenter().getbCoin() + "");
			mBcoinTVTop.setOnClickListener(new SoundClickListener() {
				@Override
				public void onSoundClick(View v) {
					startActivity(new Intent(MyInfoActivity.this, RechargeActivity.class));
				}
			});

			mIngotTVTop = (TextView) findViewById(R.id.ingot_tv);
			mIngotTVTop.setText(DataCenter.getDataCenter().getIngot() + "");
			mIngotTVTop.setOnClickListener(new SoundClickListener() {
				@Override
				public void onSoundClick(View v) {
					startActivity(new Intent(MyInfoActivity.this, ExchangeActivity.class));
				}
			});
		}
	}


	@Override
	protected void onDestroy() {
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Every step only overwrites what is shown, so this runs once from onCreate and again after a
	 * third-party login notification. The match record arrives later through its callback.
	 */
	private void initData() {
		ImageLoader.getInstance().displayImage(DataCenter.getDataCenter().getAvatar(), mAvatarIV);

		mNicknameTV.setText(DataCenter.getDataCenter().getNickname());
		mCurrGameLevelTitleTV.setText(DataCenter.getDataCenter().getCurrGameLevelTitle());
		mBcoinTV.setText(DataCenter.getDataCenter().getbCoin() + "");
		mIQTV.setText(String.valueOf(DataCenter.getDataCenter().getGameIQ()));
		mIngotTV.setText(DataCenter.getDataCenter().getIngot() + "");

		// 当前经验/升级所需经验 比率的进度条
		expProgress(DataCenter.getDataCenter().getCurrGameExp(), DataCenter.getDataCenter().getCurrGameCeilLevelExp());
		// 账号
		setAccount();
		// UID
		mUIDTV.setText(DataCenter.getDataCenter().getRKUid());
		// 今日_总记录
		PersonalCenterModule.getMatchRecord(new DefaultHttpRequestCallback<MatchRecord>() {
			@Override
			public void onSuccess(MatchRecord result) {
				// Portrait puts today and the total on two lines; landscape puts them on one line
				// separated by spaces. Both forms follow the same win/lose layout.
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
					mMatchRecordTV.setText("今日      "
							+ result.getChampionNumToday()
							+ getString(R.string.rkgk_match_win)
							+ "/"
							+ result.getNonChampionNumToday()
							+ getString(R.string.rkgk_match_all_lose)
							+ "\n总记录   "
							+ result.getChampionNum()
							+ getString(R.string.rkgk_match_win)
							+ "/"
							+ result.getNonChampionNum()
							+ getString(R.string.rkgk_match_all_lose));
				} else { // 横屏
					mMatchRecordTV.setText("今日 "
							+ result.getChampionNumToday()
							+ getString(R.string.rkgk_match_win)
							+ "/"
							+ result.getNonChampionNumToday()
							+ getString(R.string.rkgk_match_all_lose)
							+ "   总记录  "
							+ result.getChampionNum()
							+ getString(R.string.rkgk_match_win)
							+ "/"
							+ result.getNonChampionNum()
							+ getString(R.string.rkgk_match_all_lose));
				}
			}
		});
	}

	private void expProgress(int gameExp, int gameCeilLevelExp) {
		// Multiplying before dividing keeps integer precision: 45 of 60 gives 4500/60 = 75, shown
		// as "75%", while 59 of 60 truncates to 98.
		int progress = (gameExp * 100) / gameCeilLevelExp;
		mCurrGameExpProgressBar.setProgress(progress);
		mExpPercentTV.setText(progress + "%");
	}

	private void setAccount() {
		// The codes 2, 0 and 1 select the rkgk_anonymous_login, rkgk_qq_login and rkgk_sina_login
		// strings. Any other code leaves the account text unchanged.
		int LoginType = DataCenter.getDataCenter().getLoginType();
		if (2 == LoginType) {
			mAccountTV.setText(getString(R.string.rkgk_anonymous_login));
		} else if (LoginType == 0) {
			mAccountTV.setText(getString(R.string.rkgk_qq_login));
		} else if (1 == LoginType) {
			mAccountTV.setText(getString(R.string.rkgk_sina_login));
		}
	}

	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.back_btn) {
				finish();

			} else if (v.getId() == R.id.avatar_rl) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// DialogFragment.show adds the fragment and commits the transaction itself.
				ModifyAvatarDialogFragment.newInstance().show(ft, "modify_avatar");

			} else if (v.getId() == R.id.recharge_iv) {
				startActivity(new Intent(MyInfoActivity.this, RechargeActivity.class));

			} else if (v.getId() == R.id.level_explain_iv) {
				// The dialog opens only after the level descriptions arrive and is passed their
				// JSON text. On failure the code only logs the return code.
				PersonalCenterModule.getLevelDesc(new RestCallback<LevelDescList>() {
					@Override
					public void onSuccess(LevelDescList result) {
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						LevelDescDialogFragment.newInstance(result.getInnerJSONObject().toString()).show(ft, "level_desc)");
					}

					@Override
					public void onFailure(int ret, Throwable t) {
						XLog.i("wanges", "result:" + ret);
					}
				});

			} else if (v.getId() == R.id.change_accout_btn) {
			    LoginWidget.popUpThirdPartLoginDialog(MyInfoActivity.this, null);

			} else if (v.getId() == R.id.edit_nickname_ll) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ModifyNicknameDialogFragment.newInstance().show(ft, "modify_nickname)");

			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// Payloads that are not a NotificationItem are ignored. For the avatar and nickname types,
		// the message is cast to String and shown directly.
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			if (item.getType() == NotificationItem.TYPE_AVATAR) { // 修改头像
				ImageLoader.getInstance().displayImage((String) item.getMessage(), mAvatarIV);

			} else if (item.getType() == NotificationItem.TYPE_NICKNAME) {
				mNicknameTV.setText((String) item.getMessage());
			} else if (item.getType() == NotificationItem.TYPE_THRED_PART_ACCOUT_LOGIN) {
			    // After a login to a different account, every field is re-read from DataCenter and
			    // the match record is fetched again.
			    initData();
			}
		}
	}
}
