/*
 * Builds the private-room win screen as a FrameLayout whose children are all created in code, each
 * placed at a design coordinate scaled by the FatherFragmentActivity ratios, with separate
 * positions for portrait and landscape. The three-argument constructor reads the match result
 * (battle log, added coins, score string, rewards) before initLayout stacks the backgrounds, star
 * and win images, score bar, score digits, buttons and battle-record panel in drawing order. When
 * the scale animation on the win image ends, a reward panel is added, but only if the result
 * carries rewards. Star bursts run through the shared mAnimatorSet and listener fields and restart
 * themselves, and recycle cancels them and removes every child.
 */
package com.gallalia.gk.app.battle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.award.ShareUtil;
import com.gallalia.gk.app.scratch.RainView;
import com.gallalia.gk.defanimation.AnimationScaleView;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.PrivateRoomResult;
import com.gallalia.gk.model.battle.RewardInfo;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.RadianceView;
import com.gallalia.gk.widget.meteor.MeteorRelativeLayout;

import java.util.ArrayList;
import java.util.Random;

public class PrivateRoomResultWinView extends FrameLayout {

	/**
	 * Shared scratch layout params, reassigned before each use in initLayout, showScore and
	 * showFlagAnimation, so its value never carries over between views.
	 */
	FrameLayout.LayoutParams fllp;

	RotateAnimation bgAnim;

	/**
	 * Coins gained in this match and the balance before they were added; both are set only by the
	 * three-argument constructor.
	 */
	int mAddCoin = 0;
	int mCurrentCoin = 0;

	/**
	 * View ids given to the back and continue buttons so the listeners can find them later with
	 * findViewById.
	 */
	public final int CONTINUE_BUTTON = 20001;
	public final int BACK_BUTTON = 20002;
	Context context;
	boolean isHighest = true;

	private boolean isPortrait;

	FrameLayout.LayoutParams rllp = null;

	private PrivateRoomResult mFreeMatchResult;

	AnimatorSet mAnimatorSet;

	/**
	 * Stars per burst (each gets four animators, so a burst plays 40) and the design-unit distance
	 * each star travels.
	 */
	private int mStarNum = 10;
	private int mDistance = 200;
	/**
	 * 经过此监听器会再次爆炸，然后调用自己方法，所以会循环播放
	 */
	AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);

			// power falls in 0.00 to 0.99: a random int made non-negative, taken modulo 100, then
			// divided by 100. For example, 4237 gives 0.37, and on a 900-pixel width x becomes 300
			// + 300 * 0.37 = 411. Both axes use the same power, so the burst centre lies on the
			// diagonal between one third and two thirds of the view.
			float power = Math.abs(new Random(System.currentTimeMillis())
					.nextInt()) % 100.0f / 100.0f;
			int x = (int) (getWidth() / 3 + getWidth() / 3 * power);
			int y = (int) (getHeight() / 3 + getHeight() / 3 * power);
			// Detaching and nulling the finished set makes starExplosion allocate a new one, so
			// the next burst starts with no stale listeners or child animators.
			if (mAnimatorSet != null && !isStop) {
				mAnimatorSet.removeAllListeners();
				mAnimatorSet = null;
				starExplosion(getContext(), x, y);
			}
		}
	};

	private Bitmap[] mBmpStars = new Bitmap[3];

	private ArrayList<ObjectAnimator> mAnimList;

	private GacObjectList<String> mBattleLog;

	/**
	 * Handles a tap on the achievement button: it fades the back and continue buttons in from
	 * alpha 0 after 500 ms and hides the tapped button at once.
	 */
	private SoundClickListener mGetMedalListener = new SoundClickListener() {

		@Override
		public void onSoundClick(View v) {
			// 淡入显示退出和再次参赛按钮
			Animator alphaBack = ObjectAnimator.ofFloat(
					findViewById(BACK_BUTTON), "alpha", new float[] { 0.0f,
							1.0f });
			alphaBack.setStartDelay(500);
			alphaBack.start();
			// The listener is attached after start, but the 500 ms start delay means the end
			// callback still fires and makes both buttons visible.
			alphaBack.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					findViewById(BACK_BUTTON).setVisibility(View.VISIBLE);
					findViewById(CONTINUE_BUTTON).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			Animator alphaContinue = ObjectAnimator.ofFloat(
					findViewById(CONTINUE_BUTTON), "alpha", new float[] { 0.0f,
							1.0f });
			alphaContinue.setStartDelay(500);
			alphaContinue.start();
			findViewById(21005).setVisibility(View.INVISIBLE);
		}
	};

	public PrivateRoomResultWinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(context);
	}

	public PrivateRoomResultWinView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout(context);
	}

	/**
	 * 构造方法中，初始化窗口和背景
	 * 
	 * @param context
	 * @param freeMatchResult
	 */
	public PrivateRoomResultWinView(Context context,
			PrivateRoomResult freeMatchResult, boolean isPortrait) {
		super(context);
		this.context = context;
		XLog.i("msg", "-----------win isPortrait: "+isPortrait);
		mFreeMatchResult = freeMatchResult;
		this.isPortrait = isPortrait;
		mBattleLog = mFreeMatchResult.getBattleLog();
		mAddCoin = mFreeMatchResult.getAddBcoin();
		// Balance before this win: the stored balance minus the gain. For example, 150 stored with
		// 30 added gives 120.
		mCurrentCoin = DataCenter.getDataCenter().getbCoin() - mAddCoin;
		initLayout(context);
	}

	/**
	 * 创建一个新的适配绝对位置的对象
	 * 
	 * @param x
	 * @param y
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y) {
		// Only position is scaled, using a separate ratio for each axis. LEFT|TOP gravity makes
		// the margins an absolute offset from the top-left corner, so with radioX 1.5 a design x
		// of 100 becomes a 150-pixel left margin.
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		return fllp;
	}

	/**
	 * 创建一个新的适配绝对位置和绝对大小的对象
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @return
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y, int w, int h) {
		// Size is scaled by the single scaleRadio so the aspect ratio is kept, while position uses
		// the per-axis ratios. WRAP_CONTENT and MATCH_PARENT are negative flags and pass through
		// unscaled. For example, width 736 with scaleRadio 0.5 becomes 368.
		w = (w == FrameLayout.LayoutParams.WRAP_CONTENT || w == FrameLayout.LayoutParams.MATCH_PARENT) ? w
				: (int) (w * FatherFragmentActivity.scaleRadio);
		h = (h == FrameLayout.LayoutParams.WRAP_CONTENT || h == FrameLayout.LayoutParams.MATCH_PARENT) ? h
				: (int) (h * FatherFragmentActivity.scaleRadio);
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(w, h);
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}

	/**
	 * X坐标的适配计算
	 * 
	 * @param x
	 * @return x轴适配值
	 */
	private int modifyX(int x) {
		return (int) (x * FatherFragmentActivity.radioX);
	}

	/**
	 * Y坐标的适配计算
	 * 
	 * @param y
	 * @return Y轴适配值
	 */
	private int modifyY(int y) {
		return (int) (y * FatherFragmentActivity.radioY);
	}

	/**
	 * 布局初始化
	 * 
	 * @param context
	 */
	private void initLayout(Context context) {
		/* 添加流星动画 */
		MeteorRelativeLayout meteor = (MeteorRelativeLayout) LayoutInflater
				.from(context).inflate(R.layout.rkgk_meter_layout_include, null);
		// Added first so it draws beneath every later child, since a FrameLayout draws its
		// children in the order they were added.
		addView(meteor, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		/* 背景的闪动光芒 */
		RadianceView bgLightIv2 = new RadianceView(getContext());
		bgLightIv2.setGradientColor(0xFFF5EBD8, 0x00F5EBD8);
		bgLightIv2.setArcNum(20);
		bgLightIv2.setId(10007);

		if (isPortrait) {
			fllp = getNewRLLP(0, 160, 736, 736);
		} else {
			fllp = getNewRLLP(0, 0, 736, 736);
		}
		// Replacing the gravity centres the view horizontally. The vertical gravity falls back to
		// top, so topMargin still sets the height.
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(bgLightIv2, fllp);

		/* 五角星图片 */
		ImageView iv = new ImageView(context);
		iv.setId(10006);
		Bitmap b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_red_star,
				FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(b);
		if (isPortrait) {
			addView(iv, getNewRLLP(100, 330));
		} else {
			addView(iv, getNewRLLP(338, 70));
		}

		/* 五角星图片 */
		iv = new ImageView(context);
		iv.setId(10006);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_blue_star,
				FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(b);
		if (isPortrait) {
			addView(iv, getNewRLLP(330, 370));

		} else {
			addView(iv, getNewRLLP(584, 119));
		}

		/* you图片 */
		ImageView youView = new ImageView(context);
		youView.setId(10006);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_you1,
				FatherFragmentActivity.scaleRadio);
		youView.setImageBitmap(b);
		if (isPortrait) {
			fllp = getNewRLLP(380, 424, 200, 160);
		} else {
			fllp = getNewRLLP(660, 173, 200, 160);
		}
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		addView(youView, fllp);

		/* win动画 */
		AnimationScaleView win = new AnimationScaleView(getContext(), 0, 0, 0,
				"animation/win/win.anu");
		if (isPortrait) {
			fllp = getNewRLLP(200, 350, 320, 380);
		} else {
			fllp = getNewRLLP(446, 25, 320, 380);
		}
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		addView(win, fllp);

		/* 胜利的图片 */
		iv = new ImageView(context);
		iv.setId(10006);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_win,
				FatherFragmentActivity.scaleRadio);
		// 放大缩小动画
		ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(500);
		animation.setStartOffset(200);
		iv.setImageBitmap(b);
		iv.setAnimation(animation);
		if (isPortrait) {
			addView(iv, getNewRLLP(30, 290));
		} else {
			addView(iv, getNewRLLP(286, 31));
		}
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The reward panel is built only for a non-null, non-empty reward list.
				// mRewardInfos must be assigned first because showFlagAnimation iterates that
				// field.
				if(mFreeMatchResult.getRewardInfo()!=null&&mFreeMatchResult.getRewardInfo().size()!=0){
					mRewardInfos = mFreeMatchResult.getRewardInfo();
					showFlagAnimation();
				}
			}
		});
		animation.start();

		/* 飘带动画 */
		AnimationScaleView piaodaiView = new AnimationScaleView(getContext(), 0,
				0, 0, "animation/piaodai/piaodai.anu");
		if (isPortrait) {
			fllp = getNewRLLP(0, 552, 707, 195);
		} else {
			fllp = getNewRLLP(0, 276, 884, 195);
		}
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(piaodaiView, fllp);

		// 显示得分, 经验，智商
		showScore();

		/* 显示自己的得分 */
		TextView tv = new TextView(context);
		tv.setId(10009);
		tv.setTextColor(0xff05cab6);
		// Each character of the result string is replaced by an ImageSpan image: ':' and ',' have
		// their own bitmaps, and any other character is parsed as a digit whose value is added to
		// a fixed resource id. A character that is not a digit, including a space, makes parseInt
		// throw NumberFormatException.
		String score = mFreeMatchResult.getResult();
		SpannableStringBuilder builder = new SpannableStringBuilder(score);
		for (int j = 0; j < score.length(); j++) {
			char c = score.charAt(j);
			if (c == ':') {
				b = AppUtils.getScaledBitmap(context,
						R.drawable.rkgk_free_result_num_per,
						FatherFragmentActivity.scaleRadio);
			} else if (c == ',') {
				b = AppUtils.getScaledBitmap(context,
						R.drawable.rkgk_free_result_num_,
						FatherFragmentActivity.scaleRadio);
			} else {
				int index = Integer.parseInt((c + "").trim());
				b = AppUtils.getScaledBitmap(context, 0x7f0200d1 + index,
						FatherFragmentActivity.scaleRadio);
			}
			builder.setSpan(new ImageSpan(context, b), j, j + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(builder);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
		if (isPortrait) {
			fllp = getNewRLLP(0, 804);
		} else {
			fllp = getNewRLLP(0, 490);
		}
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(tv, fllp);

		/* 在指定区域点爆炸动画 */
		float power = Math.abs(new Random(System.currentTimeMillis()).nextInt())
				% 100.0f / 100.0f;
		int x = (int) (getWidth() / 3 + getWidth() / 3 * power);
		int y = (int) (getHeight() / 3 + getHeight() / 3 * power);
		starExplosion(getContext(), x, y);

		/* 退出战场按钮 */
		Button btn = new Button(context);
		btn.setId(BACK_BUTTON);
		btn.setTextAppearance(getContext(), R.style.ButtonBackground);
		btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btn.setGravity(Gravity.CENTER);
		btn.setText("退出赛场");
		if (isPortrait) {
			addView(btn, getNewRLLP(30, 982, 312, 90));
		} else {
			addView(btn, getNewRLLP(288, 593, 312, 90));
		}
		btn.setVisibility(View.INVISIBLE);

		/* 再次参赛按钮 */
		btn = new Button(context);
		btn.setId(CONTINUE_BUTTON);
		btn.setTextAppearance(getContext(), R.style.ButtonBackground);
		btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btn.setGravity(Gravity.CENTER);
		btn.setText("再次参赛");
		if (isPortrait) {
			addView(btn, getNewRLLP(372, 982, 312, 90));
		} else {
			addView(btn, getNewRLLP(676, 593, 312, 90));
		}
		btn.setVisibility(View.INVISIBLE);

		/* 获得成就按钮 */
		Button btn1 = new Button(context);
		btn1.setId(21005);
		btn1.setTextAppearance(getContext(), R.style.ButtonBackground);
		btn1.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btn1.setText("获得成就");
		// Bottom padding scaled by scaleRadio shifts the label upward within the button
		// background.
		btn1.setPadding(0, 0, 0,
				(int) (20 * FatherFragmentActivity.scaleRadio));
		if (isPortrait) {
			fllp = getNewRLLP(0, 982, 312, 90);
		} else {
			fllp = getNewRLLP(0, 593, 312, 90);
		}
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		btn1.setVisibility(View.INVISIBLE);
		addView(btn1, fllp);
		btn1.setOnClickListener(mGetMedalListener);

		// Makes both buttons visible as soon as the layout is built, regardless of the INVISIBLE
		// state set when they were added.
		findViewById(BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(CONTINUE_BUTTON).setVisibility(View.VISIBLE);
		//获得战斗记录并填充
		showBattleRecord();
	}

	/**
	 * 相关得分的显示
	 */
	private void showScore() {
		/* 比赛回合信息显示 */
		TextView tv = new TextView(context);
		tv.setId(10012);
		tv.setTextColor(AppUtils.getColorFromGameResource(context,
				R.color.rkgk_free_result_bar_text_color));
		tv.setText(Html.fromHtml(mFreeMatchResult.getBattleDesc()));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		if (isPortrait) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			addView(tv, getNewRLLP(0, 558, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			addView(tv, getNewRLLP(0, 290, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}

		/* 显示级别，经验值的Bar */
		FrameLayout barLayout = new FrameLayout(context);
		barLayout.setBackgroundResource(R.drawable.rkgk_free_result_score_bar);
		if (isPortrait) {
			fllp = getNewRLLP(0, 724, 509, 41);
		} else {
			fllp = getNewRLLP(0, 429, 509, 41);
		}
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(barLayout, fllp);

		LinearLayout levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The level row sits 26 design units in from the bar's left edge and is centred vertically
		// inside the bar.
		fllp = getNewRLLP(26, 0, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		levelLayout.setGravity(Gravity.CENTER_VERTICAL);
		barLayout.addView(levelLayout, fllp);

		TextView level = new TextView(context);
		level.setText("等级:");
		level.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		level.setTextColor(Color.WHITE);
		levelLayout.addView(level, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		ProgressBar expBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		expBar.setBackgroundResource(R.drawable.rkgk_battle_exp_bg);
		Drawable d = context.getResources().getDrawable(
				R.drawable.rkgk_progress_clip);
		expBar.setProgressDrawable(d);
		// A placeholder value; the real percentage is set at the end of showScore, once DataCenter
		// has been read.
		expBar.setProgress(1);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lllp.setMargins((int) (3 * FatherFragmentActivity.scaleRadio),
				(int) (7 * FatherFragmentActivity.scaleRadio),
				(int) (5 * FatherFragmentActivity.scaleRadio),
				(int) (7 * FatherFragmentActivity.scaleRadio));
		levelLayout.addView(expBar, lllp);

		TextView IQ = new TextView(context);
		IQ.setText(" 智商:");
		IQ.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		IQ.setTextColor(Color.WHITE);
		fllp = getNewRLLP(346, 0);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		levelLayout.addView(IQ, fllp);
		// A positive IQ gain is shown in green with a '+' sign. Zero or a loss is shown in red
		// with the value as is, so a negative number keeps its own minus sign.
		if (mFreeMatchResult.getAddGameIq() > 0) {
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ()
					+ "(<font color='#00C70A'><b>+"
					+ mFreeMatchResult.getAddGameIq() + "</b></font>)"));
		} else {
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ()
					+ "(<font color='#E83E58'><b>"
					+ mFreeMatchResult.getAddGameIq() + "</b></font>)"));
		}
		level.append(DataCenter.getDataCenter().getCurrGameLevelTitle());
		level.append(Html.fromHtml("(<font color='#00C70A'><b>+"
				+ mFreeMatchResult.getAddExp() + "</b></font>)"));
		// Integer percentage of progress toward the next level. For example, 450 * 100 / 1200 =
		// 37. A ceiling of 0 throws ArithmeticException.
		expBar.setProgress(DataCenter.getDataCenter().getCurrGameExp() * 100
				/ DataCenter.getDataCenter().getCurrGameCeilLevelExp());
	}

	/**
	 * When true, the end listener stops starting new bursts.
	 */
	boolean isStop = false;

	/**
	 * Reuses the current set or creates one, collects four animators per star into a fresh
	 * mAnimList and plays them all together. setDuration on the set forces 750 ms onto every
	 * child, while each child keeps its own start delay on top of the set's 1000 ms delay.
	 */
	private void starExplosion(Context context, int startX, int startY) {
		System.gc();
		if (mAnimatorSet == null) {
			mAnimatorSet = new AnimatorSet();
		}

		mAnimList = new ArrayList<ObjectAnimator>();
		for (int i = 0; i < mStarNum; i++) {
			createOneStar(context, startX, startY, i);
		}

		mAnimatorSet.playTogether(mAnimList.toArray(new ObjectAnimator[mAnimList
				.size()]));
		mAnimatorSet.setStartDelay(1000);
		mAnimatorSet.setDuration(750).start();

		if (listener != null) {
			mAnimatorSet.addListener(listener);
		}
	}

	/**
	 * 制作一个星星
	 * 
	 * @param context
	 * @param startX
	 * @param startY
	 */
	private void createOneStar(Context context, int startX, int startY,
			int index) {
		// power is an integer from 0 to mStarNum - 1 and seed is power / 10, so 0.0 to 0.9. For
		// example, power 7 gives seed 0.7, an angle of 252 degrees, star bitmap index 1, a 350 ms
		// delay and 504 degrees of rotation.
		float power = Math.abs(new Random().nextInt())
				% mStarNum;
		float seed = power / 10;

		final ImageView view = new ImageView(context);

		int starIndex = (int) power % 3;
		// Each of the three star bitmaps is loaded once into mBmpStars and shared by every later
		// star that uses that index.
		if (mBmpStars[starIndex] == null) {
			mBmpStars[starIndex] = AppUtils.getScaledBitmap(context, 0x7f0200e1
					+ starIndex, FatherFragmentActivity.scaleRadio);
		}
		view.setImageBitmap(mBmpStars[starIndex]);

		// The star is added at 0,0 and moved along the path through an AnimatorProxy. It starts
		// transparent so it stays hidden until its scale animation begins.
		addView(view, getNewRLLP(0, 0));
		view.setAlpha(0);

		int distanceX = modifyX(mDistance);
		int distanceY = modifyY(mDistance);

		// 沿随机角度向外的直线运动轨迹
		AnimatorPath path1 = new AnimatorPath();
		path1.setAnimatorProxy(AnimatorProxy.wrap(view));
		path1.moveTo(modifyX(startX), modifyY(startY));
		int angle = (int) (360f * seed);
		// The destination is the start point plus the travel distance rotated by the angle. The
		// sine term is subtracted because screen y grows downward, so 90 degrees moves straight up
		// and 0 degrees moves right.
		int destX = modifyX(((int) (distanceX * Math.cos(Math
				.toRadians(angle)))))
				+ modifyX(startX);
		int destY = modifyY(startY)
				- modifyY(((int) (distanceY * Math.sin(Math.toRadians(angle)))));
		path1.lineTo(destX, destY);

		ObjectAnimator anim1 = ObjectAnimator.ofObject(path1, "Loc",
				new PathEvaluator(), path1.getPoints().toArray());
		anim1.setStartDelay((long) (500 * seed));

		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "rotation",
				new float[] { 0f, 360f * 2 * seed });
		anim2.setStartDelay((long) (500 * seed));
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX",
				new float[] { 0f, 1f, 1f, 1f, 1f, 1f, 0.5f, 0f });
		anim3.setStartDelay((long) (500 * seed));
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY",
				new float[] { 0f, 1f, 1f, 1f, 1f, 1f, 0.5f, 0f });
		anim4.setStartDelay((long) (500 * seed));
		// Ties the star's lifetime to its scaleX animation: it becomes visible when that animation
		// starts and removes itself from the layout when it ends.
		anim3.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				removeView(view);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				view.setAlpha(255);
			}
		});

		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
	}

	private GacObjectList<RewardInfo> mRewardInfos;

	/**
	 * Builds a vertical panel with a top row holding a looping five-frame flag (150 ms per frame,
	 * 750 ms per cycle) and a plane, followed by one row per reward with an icon loaded by
	 * ImageLoader and the reward name. The panel slides in from 260 pixels to the left, and a
	 * full-screen RainView is added last.
	 */
	private void showFlagAnimation() {
		LinearLayout parentll = new LinearLayout(context);
		parentll.setOrientation(LinearLayout.VERTICAL);
		parentll.setGravity(Gravity.CENTER_HORIZONTAL);

		// 增加旗子和飞机效果
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);

		AnimationDrawable ad = new AnimationDrawable();
		// 飘旗子动画
		Bitmap b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag1,
				FatherFragmentActivity.scaleRadio);
		BitmapDrawable bdFlag1 = new BitmapDrawable(b);
		ad.addFrame(bdFlag1, 150);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag2,
				FatherFragmentActivity.scaleRadio);
		BitmapDrawable bdFlag2 = new BitmapDrawable(b);
		ad.addFrame(bdFlag2, 150);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag3,
				FatherFragmentActivity.scaleRadio);
		BitmapDrawable bdFlag3 = new BitmapDrawable(b);
		ad.addFrame(bdFlag3, 150);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag4,
				FatherFragmentActivity.scaleRadio);
		BitmapDrawable bdFlag4 = new BitmapDrawable(b);
		ad.addFrame(bdFlag4, 150);
		b = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag5,
				FatherFragmentActivity.scaleRadio);
		BitmapDrawable bdFlag5 = new BitmapDrawable(b);
		ad.addFrame(bdFlag5, 150);
		ad.setOneShot(false);

		ImageView iv = new ImageView(context);
		iv.setImageDrawable(ad);
		ll.addView(iv, new LinearLayout.LayoutParams(
				(int) (158 * FatherFragmentActivity.scaleRadio),
				LayoutParams.MATCH_PARENT));
		ad.start();

		ImageView planeView = new ImageView(context);
		b = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_plane,
				FatherFragmentActivity.scaleRadio);
		planeView.setImageBitmap(b);
		ll.addView(planeView);

		// This one params object is passed to the flag row and to every reward row. The loop's
		// margin and gravity changes mutate it, so once any reward exists, all those rows share
		// the same top margin, left margin and left gravity.
		LinearLayout.LayoutParams childllParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parentll.addView(ll, childllParams);

		for (RewardInfo rewardInfo : mRewardInfos) {
			LinearLayout childll = new LinearLayout(context);
			childll.setOrientation(LinearLayout.HORIZONTAL);
			childll.setGravity(Gravity.CENTER_VERTICAL);
			ImageView iv2 = new ImageView(context);
			childll.addView(iv2, (int) (35 * FatherFragmentActivity.scaleRadio),
					(int) (35 * FatherFragmentActivity.scaleRadio));
			ImageLoader.getInstance().displayImage(rewardInfo.getIcon(), iv2);
			TextView tv = new TextView(context);
			tv.setText(rewardInfo.getName());
			tv.setTextSize(11f * FatherFragmentActivity.scaleRadio);
			tv.setTextColor(Color.WHITE);
			TextPaint tp = tv.getPaint();
			// 设置阴影区域
			tp.setFakeBoldText(true);
			tp.setShadowLayer(1, 2, 2, 0x5505b6a2);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			childll.addView(tv, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			childllParams.topMargin = (int) (10 * FatherFragmentActivity.radioY);
			childllParams.gravity = Gravity.LEFT;
			childllParams.leftMargin = (int) (10 * FatherFragmentActivity.radioY);
			parentll.addView(childll, childllParams);
		}
		parentll.setPadding(4, 0, 0, 0);
		if (isPortrait) {
			addView(parentll, getNewRLLP(0, 70));
		} else {
			addView(parentll, getNewRLLP(0, 166));
		}
		// 平移动画
		ObjectAnimator anim = ObjectAnimator.ofFloat(parentll,
				"translationX", new float[] { -260f, 0 });
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		anim.setDuration(1500);
		// This later call overrides the INFINITE repeat set above, so the slide plays once over
		// 1500 ms with deceleration.
		anim.setRepeatCount(0);
		anim.start();

		// Added last so the rain draws above every other child.
		RainView rainView = new RainView(getContext());
		fllp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(rainView, fllp);
	}

	/**
	 * Tears the view down: cancels the star set, detaches its listeners and drops the end listener
	 * so no new burst is created. It then clears the animator list and AnimatorPath proxies and
	 * removes every child.
	 */
	public void recycle() {
		AppUtils.recycleBitmap();

		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
			mAnimatorSet.removeAllListeners();
			listener = null;
			mAnimatorSet = null;
		}
		mAnimList = null;
		AnimatorPath.clearProxies();

		final int count = getChildCount();
		// 从后往前移除，避免移除时下标错位
		for (int i = count - 1; i >= 0; i--) {
			View view = getChildAt(i);
			removeView(view);
		}
	}
	
	/**
	 * Inflates the record panel and places it near the right side, 300 by 690 design units. It
	 * fills the panel with one row per battle-log entry and wires the show/hide toggle and the
	 * share button.
	 */
	private void showBattleRecord(){
		
		View recordView = View.inflate(context, R.layout.rkgk_battle_record, null);
		// The panel ends 20 design units before the right edge in either orientation.
		addView(recordView,PrivateRoomResultWinView.this.getNewRLLP(isPortrait ? 400 : 960, 10,300,690));
		ImageView recordShowBtn = (ImageView) recordView.findViewById(R.id.record_show_btn);
		final RelativeLayout recordRLayout = (RelativeLayout) recordView.findViewById(R.id.record_rl);

		recordShowBtn.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				// isShown is true only when the panel and all its ancestors are visible, so the
				// toggle shows the panel whenever any of them is hidden.
				if(!recordRLayout.isShown()){
					recordRLayout.setVisibility(View.VISIBLE);
				}else{
					recordRLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		LinearLayout recordLayout = (LinearLayout) recordView.findViewById(R.id.record_layout);
		
		if(mBattleLog!=null&&mBattleLog.size()>0){
			for(int i = 0;i<mBattleLog.size();i++){
				
				TextView recordTv= new TextView(context);
				recordTv.setGravity(Gravity.RIGHT);
				// Each entry is comma-separated: field 0 is the round number, fields 1 and 2 are
				// joined with a colon, and field 3 equal to "1" means a green win, with anything
				// else a red loss. For example, "2,3,1,1" gives round 2, 3:1 and a win. An entry
				// with fewer than four fields throws ArrayIndexOutOfBoundsException.
				String[] strs = mBattleLog.get(i).split(",");
				if("1".equals(strs[3])){
					strs[3] = "<font color='#00ff00'>胜</font>";
				}else{
					strs[3] = "<font color='#ff0000'>败</font>";
				}
				RelativeLayout rocordTvLayout = new RelativeLayout(context);
				rocordTvLayout.setPadding(GKTools.getPixels(context, 2), GKTools.getPixels(context, 1), GKTools.getPixels(context, 2), GKTools.getPixels(context, 1));
				LinearLayout.LayoutParams recordTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
				recordLayout.addView(rocordTvLayout,recordTvParams);
				
				
				TextView recordTv02 = new TextView(context);
				// Ids 1001 to 1003 repeat in every row, but each row has its own RelativeLayout
				// and resolves LEFT_OF and RIGHT_OF only among its own children, so the score
				// stays centred with the round on its left and the result on its right.
				recordTv02.setId(1002);
				recordTv02.setText(Html.fromHtml("&nbsp;&nbsp;<font color='#0000ff'>"+strs[1]+":"+strs[2]+"</font>&nbsp;&nbsp;"));
				RelativeLayout.LayoutParams recordTvParams02 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
				recordTvParams02.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				rocordTvLayout.addView(recordTv02, recordTvParams02);
				
				
				TextView recordTv01 = new TextView(context);
				recordTv01.setId(1001);
				recordTv01.setText(Html.fromHtml("<font color='#0000ff'>第"+strs[0]+"局</font>"));
				RelativeLayout.LayoutParams recordTvParams01 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
				recordTvParams01.addRule(RelativeLayout.LEFT_OF, 1002);
				rocordTvLayout.addView(recordTv01, recordTvParams01);
				
				TextView recordTv03 = new TextView(context);
				recordTv03.setId(1003);
				recordTv03.setText(Html.fromHtml(strs[3]));
				RelativeLayout.LayoutParams recordTvParams03 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
				recordTvParams03.addRule(RelativeLayout.RIGHT_OF,1002);
				rocordTvLayout.addView(recordTv03, recordTvParams03);
			}
		}
		
		RelativeLayout recordShareBtn = (RelativeLayout) recordView.findViewById(R.id.record_share_btn);
		recordShareBtn.setOnClickListener(new SoundClickListener() {
			
			@Override
			public void onSoundClick(View v) {
				// The cast requires the context to be a PrivateRoomResultActivity; hosting this
				// view in any other context throws ClassCastException on tap.
				ShareUtil.sharePicture((PrivateRoomResultActivity)context);
			}
		});
	}
}
