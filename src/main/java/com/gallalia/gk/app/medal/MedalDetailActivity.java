/*
 * Shows the detail page for one medal, using values passed in a "MedalInfo" bundle inside the
 * launching intent's extras. onCreate inflates the layout, initView looks up the views and wires
 * the back button, and initData then fills those views, so the lookups must run first. An earned
 * medal gets a spinning background and a grant date. An unearned medal gets a progress bar, but
 * only when a positive maximum is given.
 */
package com.gallalia.gk.app.medal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.tools.DateUtils;
import com.gallalia.gk.tools.GKTools;

public class MedalDetailActivity extends FatherFragmentActivity {
	private ImageView bgIV, bgStarIV, bgLightIV;
	private ImageView imageIV;
	private TextView nameTV;
	private TextView contentTV;
	private TextView timeTV;

	private FrameLayout progressFL;
	private ImageView progressFgIV;
	private TextView progressMsgTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_medal_detail_layout);
		initView();
		initData();
	}

	/**
	 * Looks up every view that initData writes to, and makes the back button close the activity.
	 */
	private void initView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				finish();
			}
		});

		bgIV = (ImageView) findViewById(R.id.medal_detail_bg_iv);
		bgStarIV = (ImageView) findViewById(R.id.medal_detail_bg_star);
		bgLightIV = (ImageView) findViewById(R.id.medal_detail_bg_light);
		imageIV = (ImageView) findViewById(R.id.medal_detail_image_iv);
		nameTV = (TextView) findViewById(R.id.medal_detail_medalname_tv);
		contentTV = (TextView) findViewById(R.id.medal_detail_medalcontent_tv);
		timeTV = (TextView) findViewById(R.id.medal_detail_medaltime_tv);

		progressFL = (FrameLayout) findViewById(R.id.medal_detail_progress);
		progressFgIV = (ImageView) findViewById(R.id.medal_detail_progress_fg);
		progressMsgTV = (TextView) findViewById(R.id.medal_detail_progress_msg);

		// 设置Textview 阴影
		GKTools.setShadow(contentTV);
		GKTools.setShadow(timeTV);
		GKTools.setShadow(progressMsgTV);
	}

	private void initData() {
		// Neither getExtras() nor the nested bundle is null-checked, so the activity expects to be
		// started with a "MedalInfo" bundle present.
		Bundle bundle = getIntent().getExtras().getBundle("MedalInfo");

		String name = bundle.getString("name");
		String icon = bundle.getString("icon");
		boolean isGet = bundle.getBoolean("is_get", false);
		String desc = bundle.getString("desc");
		String getTime = bundle.getString("get_time");
		// Missing progress keys default to 0, which makes the later progressBarMax > 0 test hide
		// the progress bar.
		int progressBarMax = bundle.getInt("progress_bar_max", 0);
		int progressBarMy = bundle.getInt("progress_bar_my", 0);

		ImageLoader.getInstance().displayImage(icon, imageIV);
		// 文字描述
		contentTV.setText(desc);

		if (isGet) {
			// 已获得
			bgStarIV.setVisibility(View.VISIBLE);
			bgLightIV.setVisibility(View.VISIBLE);
			// 图标名称
			nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_enable);

			// 背景动画
			RotateAnimation bgAnim = new RotateAnimation(0, 72000,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// 72000 degrees over 1,000,000 ms is 200 turns, or one turn about every 5 seconds. The
			// linear interpolator keeps the speed constant, and the INFINITE repeat restarts the
			// rotation after roughly 16.7 minutes.
			bgAnim.setDuration(1000000);// 设置动画持续时间
			bgAnim.setRepeatCount(Animation.INFINITE);
			LinearInterpolator lin = new LinearInterpolator();
			bgAnim.setInterpolator(lin);
			bgIV.setAnimation(bgAnim);
			bgAnim.start();

			// get_time holds seconds and is scaled to milliseconds for DateUtils. Long.parseLong
			// throws NumberFormatException if the string is null or not a number.
			long time = Long.parseLong(getTime) * 1000L;
			timeTV.setText("授予时间:"
					+ DateUtils.formatDate(time, "yyyy年MM月dd日"));
			timeTV.setVisibility(View.VISIBLE);

			// 获得进度条
			progressFL.setVisibility(View.INVISIBLE);
		} else {
			// 未获得
			bgStarIV.setVisibility(View.INVISIBLE);
			bgLightIV.setVisibility(View.INVISIBLE);
			// 图标名称
			nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_disable);

			// An unearned medal hides the rotating background completely, along with the star and
			// light layers.
			bgIV.setVisibility(View.INVISIBLE);
			// 时间
			timeTV.setVisibility(View.INVISIBLE);
			// 未获得显示进度
			if (progressBarMax > 0) {
				// The width is computed in integer math before conversion: with 3 of 10 done, 3 *
				// 200 / 10 = 60 is passed to GKTools.getPixels. The > 0 guard prevents a division
				// by zero.
				android.view.ViewGroup.LayoutParams layoutParams = progressFgIV
						.getLayoutParams();
				// 200代表dialog中进度条背景宽度,200x代表x百分比
				layoutParams.width = GKTools.getPixels(this, progressBarMy * 200
						/ progressBarMax);
				progressFgIV.setLayoutParams(layoutParams);
				progressMsgTV.setText(progressBarMy + "/" + progressBarMax);
				progressFL.setVisibility(View.VISIBLE);
			} else {
				// 不显示进度
				progressFL.setVisibility(View.INVISIBLE);
			}
		}

		// The name is set after its background drawable has been chosen, and requestLayout asks
		// for a new measure pass with the centred text.
		nameTV.setText(name);
		nameTV.setGravity(Gravity.CENTER);
		nameTV.requestLayout();
	}
}
