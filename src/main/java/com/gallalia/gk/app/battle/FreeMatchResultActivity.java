/*
 * Shows the result screen after a free match. It parses the JSON result passed in the intent, then
 * builds either a win view or a lose view and starts the matching music. It wires two buttons and
 * a task text view, looked up by fixed numeric ids in that view. onCreate calls findViews before
 * initUI, because initUI reads the parsed result and the text view that findViews sets. Back key
 * releases go through the back-to-hall button, and onDestroy frees whichever result view was
 * built.
 */
package com.gallalia.gk.app.battle;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.battle.SignUpFreeListener;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.FreeMatchResult;
import com.gallalia.gk.model.match.Match;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.ImageUtil;
import com.gallalia.gk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeMatchResultActivity extends FatherFragmentActivity {
	FreeResultWinView mWinView;
	FreeResultLoseView mLoseView;
	private FreeMatchResult mFreeMatchResult;

	private View mContinueGameBtn;
	private View mBackToHallBtn;
	private TextView mTastDesc;
	/**
	 * Names matched against img sources in the task description; the order must match
	 * taskDescDrawable, so "gold" at index 1 maps to the ingot icon.
	 */
	private String[] taskDescIcon = new String[]{ "bcoin",  "gold",  "master_score", "lottery"};	;
	private Drawable[] taskDescDrawable ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		initUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a back key release is taken here: it clicks back-to-hall and reports the event
		// handled. Every other event, including the back key press, goes to the default dispatch.
		boolean flag = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			mBackToHallBtn.performClick();
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only one of the two views is ever built, so each is checked for null; clearing the field
		// drops the activity's reference to it.
		if(mWinView != null){
			mWinView.removeAllViews();
			mWinView.recycle();
			mWinView = null;
		}

		if(mLoseView != null){
			mLoseView.recycle();
			mLoseView = null;
		}

		System.gc();
	}

	private void findViews(){
		try {
			mFreeMatchResult = GacObject.Factory.create(
					new JSONObject(getIntent().getStringExtra("matchResult")),FreeMatchResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(mFreeMatchResult.getWin()){
			// The last argument is true only when mOrientation is portrait.
			mWinView = new FreeResultWinView(this,mFreeMatchResult,mOrientation == Configuration.ORIENTATION_PORTRAIT);
			setContentView(mWinView);
			((BiBiApplication)getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_free_win, true);
		}else{
			mLoseView = new FreeResultLoseView(this,mFreeMatchResult,mOrientation == Configuration.ORIENTATION_PORTRAIT);
			setContentView(mLoseView);
			((BiBiApplication)getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_free_lose, true);
		}

		// These ids must exist among the children of whichever result view was set as content
		// above.
		mContinueGameBtn = findViewById(20001);
		mContinueGameBtn.setOnClickListener(mContinueGameListener);
		mBackToHallBtn = findViewById(20002);
		mBackToHallBtn.setOnClickListener(mmBackToHallListener);
		mTastDesc = (TextView)findViewById(20006);
	}

	private void initUI(){
		initTaskDrawable();
		// A null or empty description hides the text view. Otherwise the HTML is rendered, with
		// imageGetter supplying the icons for img tags.
		if(mFreeMatchResult.getTaskDesc() == null || mFreeMatchResult.getTaskDesc().equals("")){
			mTastDesc.setVisibility(View.GONE);
		}else {
			mTastDesc.setText(Html.fromHtml(mFreeMatchResult.getTaskDesc(), imageGetter, null));
		}
		// The tips toast appears only when the text is non-empty.
		if(mFreeMatchResult.getResultTips() != null && !mFreeMatchResult.getResultTips().equals("")){
			ToastUtils.showToast(mFreeMatchResult.getResultTips(), this);
		}

	}

	/**
	 * 初始化图标
	 */
	private void initTaskDrawable(){
		Drawable d_bcoin = getResources().getDrawable(R.drawable.rkgk_bcoin_icon);
		Drawable d_jinzuan = getResources().getDrawable(R.drawable.rkgk_ingot_icon_nowith_bg);
		Drawable d_master_score = getResources().getDrawable(R.drawable.rkgk_master_score_icon);
		Drawable d_chan =getResources().getDrawable(R.drawable.rkgk_lottery_icon);

		// A drawable's bounds start empty, so each icon gets a square of AppUtils.getPixels(16) on
		// each side to show inline in the text.
		d_bcoin.setBounds(0, 0, AppUtils.getPixels(16, this), AppUtils.getPixels(16, this));
		d_jinzuan.setBounds(0, 0, AppUtils.getPixels(16, this), AppUtils.getPixels(16, this));
		d_master_score.setBounds(0, 0, AppUtils.getPixels(16, this), AppUtils.getPixels(16, this));
		d_chan.setBounds(0, 0, AppUtils.getPixels(16, this), AppUtils.getPixels(16, this));

		taskDescDrawable = new Drawable[]{d_bcoin,d_jinzuan,d_master_score,d_chan};
	}

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {}
		// Rounds the loaded bitmap's corners with radius getPixels(12) before showing it; the view
		// must be an ImageView.
		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap bitmap) {
			((ImageView) view).setImageBitmap(ImageUtil.toRoundCorner(bitmap,
					AppUtils.getPixels(12, FreeMatchResultActivity.this)));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	};

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// Linear search by name; a source not in taskDescIcon returns null.
			for (int i = 0; i < taskDescIcon.length; i++) {
				if (source.equals(taskDescIcon[i])) {
					drawable = taskDescDrawable[i];
					break;
				}
			}
			return drawable;
		}
	};


	// 继续游戏
	private View.OnClickListener mContinueGameListener = new SoundClickListener() {
		public void onSoundClick(View v) {
			((BiBiApplication)getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_bg_music, true);
			Match match = BattleData.getInstance().getCurrentMatch();
			new SignUpFreeListener(FreeMatchResultActivity.this,match.getCompetitionSystemId()).onClick(null);
		}
	};

	// 返回主页
	private View.OnClickListener mmBackToHallListener = new SoundClickListener() {
		public void onSoundClick(View v) {
			String tips = getResources().getString(
					R.string.rkgk_back_to_hall_tips);
			// Passes the tips text and a true flag to the hall return, then restores the general
			// music.
			BattleCenter.backToGameHall(FreeMatchResultActivity.this, tips,true);
			((BiBiApplication)getApplication()).backgroundMusic.playBackgroundMusic(R.raw.rkgk_bg_music, true);
		}
	};

}
