/*
 * Shows a dialog-style screen whose content is chosen by the integer Intent extra "restCode".
 * onCreate binds the views, then initUI wires the close icon and dispatches on the code: 10005
 * fills the text and two buttons for a coin shortage, and 30001 parses a match from the "match"
 * extra and offers entering or leaving it. Any other code, including the default 0 when the extra
 * is absent, fills nothing and wires only the close icon.
 */
package com.gallalia.gk.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.battle.SignUpNonFreeListener;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.battle.SignOut;
import com.gallalia.gk.model.match.Match;

import org.json.JSONObject;

public class DialogActivity extends FatherFragmentActivity {
	/**
	 * Read from the Intent in initUI; it picks which of the two deal methods fills the dialog.
	 */
	private int restCode;
	private Button mButton1;
	private Button mButton2;
	private TextView mMsgTv;
	private ImageView mCloseIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rkgk_dialog);

		findViews();
		initUI();
	}

	private void findViews() {
		mButton1 = (Button) findViewById(R.id.btn1);
		mButton2 = (Button) findViewById(R.id.btn2);
		mMsgTv = (TextView) findViewById(R.id.msg);
		mCloseIv = (ImageView) findViewById(R.id.close);
	}

	private void initUI() {
		restCode = getIntent().getIntExtra("restCode", 0);
		mCloseIv.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				finish();
			}
		});
		// 显示信息
		switch (restCode) {
		case 10005:
			dealNotEnoughBcoin();
			break;
		case 30001:
			dealBeginFixedtimeMatch();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a Match from the "match" JSON string extra. If parsing or creation throws, the catch
	 * only prints the error, so the message text and button listeners set after that point are
	 * never applied.
	 */
	private void dealBeginFixedtimeMatch() {
		try {
			final Match match = GacObject.Factory.create(
					new JSONObject(getIntent().getStringExtra("match")),
					Match.class);
			mButton1.setVisibility(View.VISIBLE);
			mButton2.setVisibility(View.VISIBLE);
			// String.format puts the match name into the placeholder of the tips string resource.
			mMsgTv.setText(String.format(getResources().getString(
					R.string.rkgk_fixedtime_1_tips), match.getMatchName()));
			mButton1.setBackgroundResource(R.drawable.rkgk_fixedtime_enter);
			mButton2.setBackgroundResource(R.drawable.rkgk_cancel);
			mButton2.setOnClickListener(new SoundClickListener() {

				@Override
				public void onSoundClick(View v) {
					// 退出定时赛, 请求接口
					BattleModule.signOut(
							new BattleHttpRequestCallback<SignOut>() {

								@Override
								public void onSuccess(SignOut result) {
									// 退出赛事后
								}

								@Override
								public void onFailure(int restCode,
										Throwable throwable) {
									throwable.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"退出赛事失败", Toast.LENGTH_SHORT)
											.show();
								}

							}, match.getCompetitionSystemId(),
							"");
					finish();
				}
			});
			mButton1.setOnClickListener(new SoundClickListener() {

				@Override
				public void onSoundClick(View v) {
					// 报名定时赛
					SignUpNonFreeListener listener = new SignUpNonFreeListener(
							DialogActivity.this, match.getCompetitionSystemId());
					listener.closeOnFailure(true);
					listener.onClick(null);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Button 1 gets the decline text and closes the dialog when clicked; button 2 gets the
	 * recharge text. Both texts come from string resources.
	 */
	private void dealNotEnoughBcoin() {
		mButton1.setVisibility(View.VISIBLE);
		mButton2.setVisibility(View.VISIBLE);
		mMsgTv.setText(getResources().getString(R.string.rkgk_not_enough_bcion));
		mButton1.setText(getResources()
				.getString(R.string.rkgk_unrecharge_bcion));
		mButton2.setText(getResources()
				.getString(R.string.rkgk_recharge_bcion));
		mButton2.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				// 去充值
				Toast.makeText(DialogActivity.this, "还未实现--TODO",
						Toast.LENGTH_SHORT).show();
			}
		});
		mButton1.setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				// 暂不充值 dialog消失
				finish();
			}
		});
	}

	public void show() {
	}
}
