/*
 * Builds the defeat screen for a private-room match by adding images, frame animations, score
 * text, buttons and a battle-record panel as children of this FrameLayout. Each child is placed by
 * design coordinates, scaled through FatherFragmentActivity's ratios, with separate portrait and
 * landscape positions. The main constructor stores the PrivateRoomResult and the orientation, then
 * initLayout adds everything in drawing order and calls showScore and showBattleRecord. When the
 * fail banner's scale animation ends, floatSkull starts looping skull animators and, if rewards
 * exist, showFlagAnimation slides in the reward list. recycle removes the children, cancels the
 * stored animators and drops any queued mUpdater run.
 */
package com.gallalia.gk.app.battle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.award.ShareUtil;
import com.gallalia.gk.defanimation.AnimationScaleView;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.PrivateRoomResult;
import com.gallalia.gk.model.battle.RewardInfo;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.meteor.Meteor;
import com.gallalia.gk.widget.meteor.MeteorRelativeLayout;
import com.gallalia.gk.widget.meteor.Star;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 游戏胜败View
 * 用于显示对决结果的View
 */
public class PrivateRoomResultLoseView extends FrameLayout {

	/**
	 * Used to build every child view; the share button's handler casts it to
	 * PrivateRoomResultActivity, so that is the context it must hold for sharing to work.
	 */
	Context context;
	// 对决结算结果数据
	private PrivateRoomResult mFreeMatchResult;

	/**
	 * Battle log lines taken from the result in the main constructor; showBattleRecord adds one
	 * row per entry and adds none when this is null or empty.
	 */
	private GacObjectList<String> mBattleLog;
	
	/**
	 * Chooses between the two sets of hard-coded design coordinates in the layout methods, so it
	 * must be assigned before initLayout runs.
	 */
	private boolean isPortrait; 
	int result = 16000;
	// 是否打破最高
	boolean isHighest = true;
	// 是否你赢
	boolean isYouWin = true;
	int level = 0;
	int iqPoint = 0;
	FrameLayout.LayoutParams rllp = null;
	/**
	 * Scratch layout params reassigned before each addView in initLayout and showScore; getNewRLLP
	 * returns a fresh object on every call, so reusing the field never shares params between
	 * views.
	 */
	FrameLayout.LayoutParams fllp = null;
	/**
	 * Crying frame-animation view, kept so recycle can release its bitmaps after the children are
	 * removed.
	 */
	AnimationScaleView cry = null;
	ObjectAnimator anim1 = null;
	/**
	 * Holds the fifteen looping skull animators started by floatSkull; it stays null until the
	 * fail banner's animation ends, which is why recycle checks it before cancelling.
	 */
	AnimatorSet mAnimatorSet = null;
	ArrayList<Animator> mAnimList = null;

	/**
	 * XML constructor: builds the layout without assigning the match result, battle log or
	 * orientation, so isPortrait stays false and the landscape positions apply; no background
	 * stars are created.
	 */
	public PrivateRoomResultLoseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initLayout(context);
	}

	public PrivateRoomResultLoseView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initLayout(context);
	}

	/**
	 * Reward list copied from the result when the fail banner animation finishes; it is only
	 * assigned when that list is non-empty, and showFlagAnimation iterates it.
	 */
	private GacObjectList<RewardInfo> mRewardInfos;

	/**
	 * Assigns the result, its battle log and the orientation before initLayout because the layout
	 * steps read them. Background stars are added only in landscape and after initLayout, so their
	 * frame-animated images draw above every earlier child.
	 */
	public PrivateRoomResultLoseView(Context context,
			PrivateRoomResult freeMatchResult,boolean isPortrait) {
		super(context);
		this.mFreeMatchResult = freeMatchResult;
		mBattleLog = mFreeMatchResult.getBattleLog();
		this.isPortrait = isPortrait;
		this.context = context;
		this.initLayout(context);
		if(!isPortrait){
			initBgStars();
		}
	}

	/**
	 * Position-only params: width and height wrap content, and design x and y are scaled
	 * separately by radioX and radioY into left and top margins measured from the top-left corner.
	 * For example, x = 620 with radioX = 1.5 gives leftMargin 930.
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y) {
		FrameLayout.LayoutParams fllp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fllp.gravity=Gravity.LEFT|Gravity.TOP;
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}
	/**
	 * Same as the two-argument form but also sets the size: an explicit width or height is scaled
	 * by scaleRadio, while the WRAP_CONTENT and MATCH_PARENT sentinels pass through unchanged.
	 * With scaleRadio = 1.5, w = 200 becomes 300 px and h = WRAP_CONTENT stays -2.
	 */
	private FrameLayout.LayoutParams getNewRLLP(int x, int y, int w, int h) {
		if (w != LayoutParams.WRAP_CONTENT && w != LayoutParams.MATCH_PARENT)
			w = (int) (w * FatherFragmentActivity.scaleRadio);
		if (h != LayoutParams.WRAP_CONTENT && h != LayoutParams.MATCH_PARENT)
			h = (int) (h * FatherFragmentActivity.scaleRadio);
		FrameLayout.LayoutParams fllp = new LayoutParams(w, h);
		fllp.gravity=Gravity.LEFT|Gravity.TOP;
			fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
			fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}

	/**
	 * Adds children in drawing order, because a FrameLayout draws later children on top. The order
	 * is: meteor backdrop, gray star, fail text, crying animation, scaling fail banner, a second
	 * animation strip, the score block, three buttons, the result text and finally the
	 * battle-record panel. It reads mFreeMatchResult and isPortrait throughout.
	 */
	public void initLayout(Context context) {
		MeteorRelativeLayout meteor2 = (MeteorRelativeLayout) LayoutInflater.from(context).inflate(R.layout.rkgk_meter_layout_include, null);
		this.addView(meteor2, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView iv = new ImageView(context);
		iv.setId(10006);
		Bitmap bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_gray_star2, FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(bitmap);
		if(isPortrait){
			this.addView(iv,getNewRLLP(350,380));
		}else{
			this.addView(iv,getNewRLLP(620,110));
		}
		iv = new ImageView(context);
		iv.setId(10006);
			bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_fail_you1,
					FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(bitmap);
		if (this.isPortrait) {
			fllp = getNewRLLP(400, 434, 200, 160);
		} else {
			fllp = getNewRLLP(660, 173, 200, 160);
		}
		fllp.gravity = Gravity.LEFT | Gravity.TOP;
		this.addView(iv, fllp);
		// Plays the frame sequence at the given asset path at 379×380 design units in either
		// orientation.
		cry = new AnimationScaleView(getContext(), 0, 0, 0, "animation/cry/cry.anu");
		if (this.isPortrait) {
			fllp = getNewRLLP(130, 330, 379, 380);
		} else {
			fllp = getNewRLLP(320, 5, 379, 380);
		}
		this.addView(cry, fllp);
		iv = new ImageView(context);
		iv.setId(10006);
		bitmap = AppUtils
				.getScaledBitmap(context, R.drawable.rkgk_free_result_fail,
						FatherFragmentActivity.scaleRadio);
		// Scales both axes from 0 to 1; pivot type 1 is relative to self with value 1, so the
		// banner grows out of its own bottom-right corner.
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, 1, 1, 1, 1);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs once the banner has fully appeared, about 1000 ms after start (500 ms
				// offset plus 500 ms duration); the skulls start whether or not there are rewards.
				floatSkull();
				XLog.i("msg", "///////////////"
						+ mFreeMatchResult.getRewardInfo());
				// Reward flags appear only for a non-null, non-empty reward list; otherwise the
				// handler stops after starting the skulls.
				if (mFreeMatchResult.getRewardInfo() == null || mFreeMatchResult.getRewardInfo().size() ==0) {
					return;
				}
				mRewardInfos = mFreeMatchResult.getRewardInfo();
				showFlagAnimation();
			}
		});
		animation.setDuration(500);
		animation.setStartOffset(500);
		iv.setImageBitmap(bitmap);
		iv.setAnimation(animation);
		if (this.isPortrait) {
			addView(iv,getNewRLLP(50,340,177,122));
		} else {
			addView(iv,getNewRLLP(289,69,177,122));
		}
		// Because fillBefore defaults to true, the banner is held at scale 0 during the 500 ms
		// offset instead of showing full size first.
		animation.start();

		AnimationScaleView am = new AnimationScaleView(getContext(), 0, 0, 0,
				"animation/shibai/shibai.anu");
		if (this.isPortrait) {
			fllp = getNewRLLP(0, 552, 707, 195);
		} else {
			fllp = getNewRLLP(0, 276, 884, 195);
		}
		// Replacing LEFT|TOP with CENTER_HORIZONTAL centers the view horizontally; its vertical
		// position still comes from topMargin, since no vertical gravity is set.
		fllp.gravity=Gravity.CENTER_HORIZONTAL;
		this.addView(am, fllp);

		// The score block is added before the buttons, so the buttons draw above it where they
		// overlap.
		showScore();
		Button btn = new Button(context);
		// No click handler is attached to this button or to 20001 in this class; mGetMedalListener
		// finds both through these numeric ids.
		btn.setId(20002);
		btn.setTextAppearance(this.getContext(), R.style.ButtonBackground);
		btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btn.setGravity(Gravity.CENTER);
		btn.setText("退出赛场");
		if(this.isPortrait)
			this.addView(btn,getNewRLLP(30, 982,312, 90));
		else
			this.addView(btn,getNewRLLP(288, 593,312, 90));
		btn.setVisibility(View.INVISIBLE);
		
		btn = new Button(context);
		btn.setId(20001);
		btn.setTextAppearance(this.getContext(), R.style.ButtonBackground);
		btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btn.setGravity(Gravity.CENTER);
		btn.setText("再次参赛");
		if(this.isPortrait)
			this.addView(btn,getNewRLLP(372, 982,312, 90));
		else
			this.addView(btn,getNewRLLP(676, 593,312, 90));
		btn.setVisibility(View.INVISIBLE);
		
		btn = new Button(context);
		btn.setId(21005);
		btn.setTextAppearance(this.getContext(), R.style.ButtonBackground);
		btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btn.setText("获得成就");
		// The bottom padding lifts the label inside the button background and is scaled like the
		// other sizes.
		btn.setPadding(0, 0, 0, (int) (20*FatherFragmentActivity.scaleRadio));
		if(this.isPortrait)
			fllp = getNewRLLP(0, 982,312, 90);
		else
			fllp = getNewRLLP(0, 593,312, 90);
		fllp.gravity=Gravity.CENTER_HORIZONTAL;
		btn.setVisibility(View.INVISIBLE);
		// mGetMedalListener is a field initializer, and instance initializers run before the
		// constructor body, so it is already assigned when initLayout reaches this line.
		btn.setOnClickListener(this.mGetMedalListener);
		this.addView(btn,fllp);
		// Both orientations end with the exit and rejoin buttons visible and the achievement
		// button (21005) still invisible; mGetMedalListener later produces the same state with a
		// fade.
		if(this.isPortrait){
			this.findViewById(20002).setVisibility(View.VISIBLE);
			this.findViewById(20001).setVisibility(View.VISIBLE);
		}else{
			this.findViewById(20002).setVisibility(View.VISIBLE);
			this.findViewById(20001).setVisibility(View.VISIBLE);
		}
		
		
		TextView content = new TextView(context);
		content.setId(10009);
		content.setTextColor(0xff05CAB6);
				// Turns the result string into a row of glyph images. Each character keeps its
				// place in the text, and when a bitmap is found an ImageSpan covers just that one
				// character. For example, "3:1" becomes digit 3, the colon image and digit 1.
				String score = mFreeMatchResult.getResult();
				SpannableStringBuilder shroductSpanBuilder = new SpannableStringBuilder(
						score);
				for (int j = 0; j < score.length(); j++) {
					char charW = score.charAt(j);
					bitmap = null;
					switch (charW) {
					case ':':
						bitmap = AppUtils.getScaledBitmap(context,
								R.drawable.rkgk_free_result_num_per,
								FatherFragmentActivity.scaleRadio);
						break;
					case ',':
						bitmap = AppUtils.getScaledBitmap(context,
								R.drawable.rkgk_free_result_num_,
								FatherFragmentActivity.scaleRadio);
						break;
					default:
						// Any character that is not a digit makes parseInt throw; the exception is
						// logged, bitmap stays null, and that character is shown as plain text.
						try {
							int num = Integer.parseInt(String.valueOf(charW));
							// 数字图片资源按顺序排列，首个资源id加上数字即为对应图片
							bitmap = AppUtils.getScaledBitmap(context,
									2130837713 + num,
									FatherFragmentActivity.scaleRadio);

						} catch (Exception e) {
							e.printStackTrace();

						}
						break;
					}
					// A span over [j, j + 1) with SPAN_EXCLUSIVE_EXCLUSIVE ties each image to
					// exactly one character.
					if (bitmap != null) {
						ImageSpan span = new ImageSpan(context, bitmap);
						shroductSpanBuilder.setSpan(span, j, j + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				content.setText(shroductSpanBuilder);
		content.setTextAppearance(context, android.R.style.TextAppearance_Large);
		if (this.isPortrait) {
			fllp = getNewRLLP(0, 804);
		} else {
			fllp = getNewRLLP(0, 490);
		}
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		this.addView(content, fllp);
		// Added last so the record panel and its toggle draw above every earlier child.
		showBattleRecord();

	}

	/**
	 * Adds three skull images and animates each one with five looping property animators (swing,
	 * scale-in, fade in and out, upward drift), all started together in one AnimatorSet. Each
	 * skull has a longer period and a higher rise than the one before (1500/2000/2500 ms and
	 * 15/20/25 px), so the three move out of step. The list and the set are rebuilt on each call
	 * and kept in fields for recycle.
	 */
	public void floatSkull() {
		mAnimList = new ArrayList<Animator>();
		mAnimatorSet = new AnimatorSet();
		ImageView iv = new ImageView(context);
		Bitmap bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_skull,
				FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(bitmap);
		if (this.isPortrait) {
			this.addView(iv, getNewRLLP(10, 400));
		} else {
			this.addView(iv, getNewRLLP(436, 40));
		}
		ObjectAnimator anim1 = ObjectAnimator
				.ofFloat(iv, "rotation", -20, 20, -20, 20);
		// A repeat count of -1 is ValueAnimator.INFINITE, so these animators run until they are
		// cancelled; recycle cancels them through mAnimatorSet.
		anim1.setRepeatCount(-1);
		anim1.setDuration(1500);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv, "scaleX", 0, 1);
		anim2.setRepeatCount(-1);
		anim2.setDuration(1500);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(iv, "scaleY", 0, 1);
		anim3.setRepeatCount(-1);
		anim3.setDuration(1500);
		// Alpha goes 0, 1, 0 in each cycle, so the skull is invisible at the moment the scale and
		// drift jump back to their start values.
		ObjectAnimator anim4 = ObjectAnimator
				.ofFloat(iv, "alpha", 0, 1, 0);
		anim4.setRepeatCount(-1);
		anim4.setDuration(1500);

		ObjectAnimator anim5 = ObjectAnimator.ofFloat(iv, "translationY", 0,
				-15);
		anim5.setRepeatCount(-1);
		anim5.setDuration(1500);

		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
		mAnimList.add(anim5);

		iv = new ImageView(context);
		bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_skull,
				FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(bitmap);
		if (this.isPortrait) {
			this.addView(iv, getNewRLLP(40, 480));
		} else {
			this.addView(iv, getNewRLLP(253, 150));
		}
		anim1 = ObjectAnimator
				.ofFloat(iv, "rotation", -20, 20, -20, 20);
		anim1.setRepeatCount(-1);
		anim1.setDuration(2000);
		anim2 = ObjectAnimator.ofFloat(iv, "scaleX", 0, 1);
		anim2.setRepeatCount(-1);
		anim2.setDuration(2000);
		anim3 = ObjectAnimator.ofFloat(iv, "scaleY", 0, 1);
		anim3.setRepeatCount(-1);
		anim3.setDuration(2000);
		anim4 = ObjectAnimator.ofFloat(iv, "alpha", 0, 1, 0);
		anim4.setRepeatCount(-1);
		anim4.setDuration(2000);

		anim5 = ObjectAnimator.ofFloat(iv, "translationY", 0, -20);
		anim5.setRepeatCount(-1);
		anim5.setDuration(2000);

		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
		mAnimList.add(anim5);

		iv = new ImageView(context);
		bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_skull,
				FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(bitmap);
		if (this.isPortrait) {
			this.addView(iv, getNewRLLP(210, 306));
		} else {
			this.addView(iv, getNewRLLP(299, 195));
		}
		anim1 = ObjectAnimator
				.ofFloat(iv, "rotation", -20, 20, -20, 20);
		anim1.setRepeatCount(-1);
		anim1.setDuration(2500);
		anim2 = ObjectAnimator.ofFloat(iv, "scaleX", 0, 1);
		anim2.setRepeatCount(-1);
		anim2.setDuration(2500);
		anim3 = ObjectAnimator.ofFloat(iv, "scaleY", 0, 1);
		anim3.setRepeatCount(-1);
		anim3.setDuration(2500);
		anim4 = ObjectAnimator.ofFloat(iv, "alpha", 0, 1, 0);
		anim4.setRepeatCount(-1);
		anim4.setDuration(2500);

		anim5 = ObjectAnimator.ofFloat(iv, "translationY", 0, -25);
		anim5.setRepeatCount(-1);
		anim5.setDuration(2500);

		mAnimList.add(anim1);
		mAnimList.add(anim2);
		mAnimList.add(anim3);
		mAnimList.add(anim4);
		mAnimList.add(anim5);
		// playTogether takes an array; all fifteen animators share one start time.
		mAnimatorSet.playTogether(
				mAnimList.toArray(new ObjectAnimator[mAnimList.size()]));
		mAnimatorSet.start();

	}

	/**
	 * Builds the battle description line and a score bar that holds the level title with the
	 * experience gained, an experience progress bar, and the IQ value with its change. All figures
	 * come from mFreeMatchResult and the DataCenter singleton.
	 */
	protected void showScore() {

		TextView chengHao = new TextView(context);
		chengHao.setId(10012);
		chengHao.setTextColor(AppUtils.getColorFromGameResource(context,
				R.color.rkgk_free_result_bar_text_color));
		// The description is HTML taken from the result and rendered with Html.fromHtml; text size
		// is 10 sp in portrait and 22 sp in landscape.
		chengHao.setText(Html.fromHtml(mFreeMatchResult.getBattleDesc()));
		chengHao.setGravity(Gravity.CENTER_HORIZONTAL);
		if (this.isPortrait) {
			chengHao.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			this.addView(chengHao, getNewRLLP(0, 558, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		} else {
			chengHao.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			this.addView(chengHao,
					getNewRLLP(0, 290, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
		}
		FrameLayout barLayout = new FrameLayout(context);
		barLayout.setBackgroundResource(R.drawable.rkgk_free_result_score_bar);
		if (this.isPortrait) {
			fllp = getNewRLLP(0, 724, 509, 41);
		} else {
			fllp = getNewRLLP(0, 429, 509, 41);
		}
		fllp.gravity = Gravity.CENTER_HORIZONTAL;
		this.addView(barLayout, fllp);

		LinearLayout levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Inside the bar, only the 26-unit left margin and vertical centering apply, because the
		// top margin is 0.
		fllp = getNewRLLP(26, 0, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		levelLayout.setGravity(Gravity.CENTER_VERTICAL);
		barLayout.addView(levelLayout, fllp);

		TextView level = new TextView(context);
		level.setText("等级:");
		level.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		level.setTextColor(0xffffffff);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		levelLayout.addView(level, lllp);
		
		// The horizontal style is needed for setProgress to draw a fill; its default maximum of
		// 100 makes the later value a percentage.
		ProgressBar expBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		expBar.setBackgroundResource(R.drawable.rkgk_battle_exp_bg);
		Drawable d = context.getResources().getDrawable(
				R.drawable.rkgk_progress_clip);
		expBar.setProgressDrawable(d);

		expBar.setProgress(1);
		lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lllp.setMargins((int) (3 * FatherFragmentActivity.scaleRadio),
				(int) (7 * FatherFragmentActivity.scaleRadio),
				(int) (5 * FatherFragmentActivity.scaleRadio),
				(int) (7 * FatherFragmentActivity.scaleRadio));

		levelLayout.addView(expBar, lllp);

		TextView IQ = new TextView(context);
		IQ.setText(" 智商:");
		IQ.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		IQ.setTextColor(0xffffffff);
		fllp = getNewRLLP(346, 0);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		levelLayout.addView(IQ, fllp);
		// A positive change is shown in green with an explicit plus sign. Zero or a negative
		// change is shown in red, and a negative value carries its own minus sign; for example,
		// 120 with -3 renders as 120(-3).
		if (mFreeMatchResult.getAddGameIq() > 0) {
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ()
					+ "(<font color='#00C70A'><b>+"
					+ mFreeMatchResult.getAddGameIq() + "</b></font>)"));
		} else {
			IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ()
					+ "(<font color='#E83E58'><b>"
					+ mFreeMatchResult.getAddGameIq() + "</b></font>)"));
		}
		// The title is followed by the experience gain, prefixed with a literal plus sign and
		// shown in green, for example (+15).
		level.append(DataCenter.getDataCenter().getCurrGameLevelTitle());
		level.append(Html.fromHtml("(<font color='#00C70A'><b>+"
				+ mFreeMatchResult.getAddExp() + "</b></font>)"));
		// Integer percentage: current experience 45 against a ceiling of 300 gives 45 * 100 / 300
		// = 15. The multiplication comes first so that values below the ceiling do not truncate to
		// 0.
		expBar.setProgress(DataCenter
				.getDataCenter().getCurrGameExp()
				* 100
				/ DataCenter
						.getDataCenter().getCurrGameCeilLevelExp());
	}

	/**
	 * One step of a meteor flight. It moves currMeteor by its per-step delta, checks whether the
	 * meteor has passed the screen edge plus threshold on the sides it is heading toward, and
	 * reschedules itself on this view. While the meteor is in flight it redraws and repeats every
	 * 16 ms; once it is out, a new meteor is swapped in and the next step waits interval ms.
	 */
	private final Runnable mUpdater = new Runnable() {
		private volatile boolean end = false;

		@Override
		public void run() {
			currMeteor.setX(currMeteor.getX() + currMeteor.getDx());
			currMeteor.setY(currMeteor.getY() + currMeteor.getDy());
			// Each direction code checks only the edges the meteor moves toward. Direction 0
			// bounds both coordinates from above, 3 bounds both from below at -threshold, and 1
			// and 2 each bound one coordinate from above and the other from below. Any other code
			// leaves end as it was.
			switch (currMeteor.getDirection()) {
			case 0:
				if (currMeteor.getY() <= screenHeight
						+ threshold
						&& currMeteor.getX() <= screenWidth
								+ threshold
					) {
					end = false;
				} else {
					end = true;
				}
				break;
			case 1:
				if (currMeteor.getY() <= screenWidth
						+ threshold
						&& currMeteor.getX() >= -threshold
					) {
					end = false;
				} else {
					end = true;
				}
				break;
			case 2:
				if (currMeteor.getY() >= -threshold
						&& currMeteor.getX() <= screenWidth
								+ threshold
		) {
					end = false;
				} else {
					end = true;
				}
				break;
			case 3:
				if (currMeteor.getY() >= -threshold
						&& currMeteor.getX() >= -threshold) {
					end = false;
				} else {
					end = true;
				}
				break;
			}
			if (end) {
				// 流星到达终点
				Meteor tempM = meteors.get(new Random().nextInt(meteors.size()));
				try {
					currMeteor = (Meteor) tempM.clone();
					int y = currMeteor.getY();
					int x = currMeteor.getX();
					// Works on a clone so the template keeps its start point, then jitters the
					// start. A positive coordinate moves forward by up to threshold - 1, and any
					// other coordinate moves back by up to 99. For example, y = 300 becomes a
					// value from 300 to 549, and y = -50 becomes one from -149 to -50.
					currMeteor
							.setY(y > 0 ? new Random().nextInt(threshold) + y
									: y - new Random().nextInt(100));
					currMeteor
							.setX(x > 0 ? new Random().nextInt(threshold) + x
									: x - new Random().nextInt(100));
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				// After a respawn the next step waits the longer interval; end is then reset so
				// the next run starts from false.
				postDelayed(mUpdater, interval);
				end = false;
			} else {
				invalidate();
				// About 60 steps per second while the meteor is on screen.
				postDelayed(mUpdater, 16);
			}
		}
	};

	/*背景星星图形绘制*/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		// Draws each background star that initBgStars created, at its own position.
		for (int i = 0; i < maBgStars.size(); i++) {
			Star sparldar = maBgStars.get(i);
			// save and restore around the translate keep one star's offset from adding onto the
			// next.
			canvas.save();
			// 在playArea中移动
			canvas.translate(sparldar.getX(), sparldar.getY());
			Drawable shape = sparldar.getShape();
			shape.draw(canvas);
			// 还原画布
			canvas.restore();
		}
	}
	
	/*提供背景星星相关信息二维数组*/
	private int[][] mBgStars = {
			{225, 24, 5, 5}, {68, 110, 5, 5}, {113, 180, 5, 5}, {68, 110, 5, 5}, {127, 28, 5, 5},
			{175, 215, 5, 5},{885,22,5, 5},{933,24,5, 5},{1183,52,5, 5},{1203,52,5, 5},
			{1207, 130, 5, 5},{1183, 224, 5, 5},{885, 22, 5, 5},{1160, 216, 8, 8},{1201, 210, 10, 10},
			{1164, 131, 8, 8},{1193, 81, 14, 14},{1095, 141, 14, 14},{76, 62, 14, 14},{915, 22, 8, 8},
			{165, 243, 8, 8},{97, 310, 8, 8},
	};
	
	/*存储背景星星对象集合*/
	private ArrayList<Star> maBgStars = new ArrayList<Star>();
	
	/*对象初始化*/
	private void initBgStars() {
		// i moves in step with the for-each loop, so mBgStars[i] is the same row as bgStar.
		int i = 0;
		for (int[] bgStar : mBgStars) {
			OvalShape circle = new OvalShape();
			// Each row is {x, y, width, height} in design units; here both size and position are
			// scaled by scaleRadio, not by radioX and radioY as in getNewRLLP.
			circle.resize(mBgStars[i][2]*FatherFragmentActivity.scaleRadio, mBgStars[i][3]*FatherFragmentActivity.scaleRadio);
			ShapeDrawable drawable = new ShapeDrawable(circle);
			Star star = new Star(drawable);
			star.setX(mBgStars[i][0]*FatherFragmentActivity.scaleRadio);
			star.setY(mBgStars[i][1]*FatherFragmentActivity.scaleRadio);
			//随机颜色RGB
			int r = (int) (Math.random() * 255);
			int g = (int) (Math.random() * 255);
			int b = (int) (Math.random() * 255);
			int color = (r << 16) | 0xffffffff | (g << 8) | b;
			Paint mPaint = drawable.getPaint();
			//镜像色
			int color2 = 0x66ffffff | (r/4 << 16) | (g/4 << 8) | (b/4);
			//颜色处理
			RadialGradient shader = new RadialGradient(mBgStars[i][0]*FatherFragmentActivity.scaleRadio / 2,
					mBgStars[i][1]*FatherFragmentActivity.scaleRadio / 2, 6, color,
					color2, Shader.TileMode.CLAMP);
			// The gradient goes on the ShapeDrawable's own paint, which is also the paint stored
			// on the Star.
			mPaint.setShader(shader);
			star.setPaint(mPaint);
			//图形集合
			maBgStars.add(star);
			i++;
		}
		// Adds four twinkling frame-animation images at randomly chosen star positions; two of
		// them can land on the same row, because each pick is independent.
		for(int k=0;k<4;k++){
			// Only the first 13 rows can be chosen, since the remainder modulo 13 lies in [0, 13).
			// For example, a product of 27.4 gives 27.4 % 13 = 1.4, which is cast to row 1.
			int n = (int) ((Math.random() * 1000000000)%13);
			ImageView iv = new ImageView(context);
			iv.setBackgroundResource(R.anim.rkgk_star_frame);
			// The background resource must be an animation list for this cast to give an
			// AnimationDrawable, which is started before the view is attached.
			AnimationDrawable d=(AnimationDrawable)iv.getBackground();
			d.start();
			// Unlike the drawn stars, these images are positioned through getNewRLLP, so their x
			// and y are scaled by radioX and radioY.
			this.addView(iv, getNewRLLP(mBgStars[n][0], mBgStars[n][1]));
		}
	}

	/**
	 * Releases what the view set up: shared bitmaps through AppUtils, all children, the crying
	 * animation's bitmaps, the stored animators and any queued mUpdater run.
	 */
	public void recycle() {
		AppUtils.recycleBitmap();
		int count = this.getChildCount();
		// Removing from the last index down keeps the indices of the remaining children unchanged
		// during the loop.
		for (int i = count - 1; i >= 0; i--) {
			View view = this.getChildAt(i);
			this.removeView(view);
		}
		if (cry != null) {
			cry.recycleBitmap();
		}
		if (anim1 != null) {
			anim1.cancel();
			anim1 = null;
		}
		// Cancelling the set and then each of its child animators stops the infinite skull loops;
		// mAnimList is reloaded from the set for this.
		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
			mAnimList = mAnimatorSet.getChildAnimations();
			for (int i = 0; i < mAnimList.size(); i++) {
				Animator temp = mAnimList.get(i);
				temp.cancel();
			}
		}
		this.removeCallbacks(mUpdater);
	}

	/**
	 * Builds a vertical column: a header row with a looping five-frame flag and a plane image,
	 * then one row per reward showing its icon and name. The column is added at the left edge and
	 * slides in from the left. It is only called with a non-empty mRewardInfos.
	 */
	private void showFlagAnimation() {
		LinearLayout parentll = new LinearLayout(context);
		parentll.setOrientation(LinearLayout.VERTICAL);
		parentll.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		// Five frames at 150 ms each make a 750 ms cycle; setOneShot(false) makes it loop.
		AnimationDrawable ad = new AnimationDrawable();
		Bitmap bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag1,
				FatherFragmentActivity.scaleRadio);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		ad.addFrame(bd, 150);
		bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag2,
				FatherFragmentActivity.scaleRadio);
		bd = new BitmapDrawable(bitmap);
		ad.addFrame(bd, 150);
		bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag3,
				FatherFragmentActivity.scaleRadio);
		bd = new BitmapDrawable(bitmap);
		ad.addFrame(bd, 150);
		bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag4,
				FatherFragmentActivity.scaleRadio);
		bd = new BitmapDrawable(bitmap);
		ad.addFrame(bd, 150);
		bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_flag5,
				FatherFragmentActivity.scaleRadio);
		bd = new BitmapDrawable(bitmap);
		ad.addFrame(bd, 150);
		ad.setOneShot(false);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(ad);
		ll.addView(iv, new LinearLayout.LayoutParams(
				(int) (FatherFragmentActivity.scaleRadio * 158),
				LayoutParams.MATCH_PARENT));
		ad.start();
		iv = new ImageView(context);
		bitmap = AppUtils.getScaledBitmap(context,
				R.drawable.rkgk_free_result_plane,
				FatherFragmentActivity.scaleRadio);
		iv.setImageBitmap(bitmap);
		ll.addView(iv);
		// This single params object is passed to the header row and to every reward row, so the
		// margins and gravity set inside the loop apply to all of them, the header included.
		LinearLayout.LayoutParams childllParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		parentll.addView(ll, childllParams);
		for (RewardInfo rewardInfo : mRewardInfos) {
			LinearLayout childll = new LinearLayout(context);
			childll.setOrientation(LinearLayout.HORIZONTAL);
			childll.setGravity(Gravity.CENTER_VERTICAL);
			iv = new ImageView(context);
			childll.addView(iv, (int) (35 * FatherFragmentActivity.scaleRadio),
					(int) (35 * FatherFragmentActivity.scaleRadio));
			// Universal Image Loader loads the icon asynchronously from the reward's icon URI into
			// the 35×35 scaled slot.
			ImageLoader.getInstance().displayImage(rewardInfo.getIcon(), iv);
			TextView tv = new TextView(context);
			tv.setText(rewardInfo.getName());
			// setTextSize(float) uses sp units, so the label is 11 sp times scaleRadio.
			tv.setTextSize(11 * FatherFragmentActivity.scaleRadio);
			tv.setTextColor(0xffffffff);
			TextPaint tp = tv.getPaint();
			tp.setFakeBoldText(true);
			tp.setShadowLayer(1, 2, 2, 0x5505B6A2);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			childll.addView(tv, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			
			childllParams.topMargin = (int) (10 * FatherFragmentActivity.radioY);
			childllParams.gravity = Gravity.LEFT;
			childllParams.leftMargin = (int) (10 * FatherFragmentActivity.radioY);
			
			parentll.addView(childll, childllParams);
		}
		

		parentll.setPadding(4, 0, 0, 0);
		if (this.isPortrait) {
			this.addView(parentll, getNewRLLP(0, 70));
		} else {
			this.addView(parentll, getNewRLLP(0, 166));
		}
		// Slides the column from 260 px to the left (an unscaled value) back to its laid-out
		// position over 1500 ms, with deceleration.
		ObjectAnimator anim = ObjectAnimator.ofFloat(parentll,
				"translationX", -260, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setRepeatCount(-1);
		anim.setDuration(1500);
		// This later setRepeatCount(0) replaces the -1 set above, so the slide plays once.
		anim.setRepeatCount(0);
		anim.start();
	}

	/**
	 * Click handler for the achievement button. It hides that button at once and fades the exit
	 * and rejoin buttons in from alpha 0 after a 500 ms delay, marking both VISIBLE when the first
	 * fade ends.
	 */
	private SoundClickListener mGetMedalListener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(
					findViewById(20002), "alpha", 0, 1);
			anim.setStartDelay(500);
			anim.start();
			// Adding the listener after start still works, because the 500 ms start delay means
			// the animation cannot have ended yet.
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					findViewById(20002).setVisibility(View.VISIBLE);
					findViewById(20001).setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			anim = ObjectAnimator.ofFloat(findViewById(20001), "alpha", 0, 1);
			anim.setStartDelay(500);
			anim.start();
			findViewById(21005).setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * 流星流动时间间隔（毫秒）
	 */
	private int interval = 5000;

	/**
	 * 满屏流星集合，key为自定义流星ID值，value为流星本身
	 */
	private HashMap<Integer, Meteor> meteors = new HashMap<Integer, Meteor>();

	/**
	 * The meteor that mUpdater currently moves; it is replaced by a clone of a template from
	 * meteors whenever it leaves the screen.
	 */
	private Meteor currMeteor;
	/** 开始动画的阈值 */
	private int threshold = 250;
	/** 屏幕宽度 */
	private int screenWidth;
	/** 屏幕高度 */
	private int screenHeight;

	/**
	 * Adds the battle-record panel with a toggle that shows or hides the record list, fills the
	 * list with one row per battle log entry, and wires up the share button.
	 */
	private void showBattleRecord() {
		// The panel ends 20 design units before the right edge in either orientation.
		View view = View.inflate(context, R.layout.rkgk_battle_record, null);
		this.addView(view, getNewRLLP(isPortrait ? 400 : 960, 10, 300, 690));
		ImageView recordShowBtn = (ImageView) view
				.findViewById(R.id.record_show_btn);
		final RelativeLayout recordRLayout = (RelativeLayout) view
				.findViewById(R.id.record_rl);
		recordShowBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				// isShown is false if the list or any of its ancestors is not visible; INVISIBLE
				// keeps the list's space in the layout.
				if (!recordRLayout.isShown()) {
					recordRLayout.setVisibility(View.VISIBLE);
				} else {
					recordRLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 记录内容
		LinearLayout recordLayout = (LinearLayout) view
				.findViewById(R.id.record_layout);
		// 内容中的TV
		if (mBattleLog != null && mBattleLog.size() > 0) {
			for (int i = 0; i < mBattleLog.size(); i++) {
				TextView recordTv = new TextView(context);
				recordTv.setGravity(Gravity.RIGHT);
				// Each entry must have at least four comma-separated fields: round number, two
				// score parts and an outcome flag. For example, "2,3,1,1" renders as 第2局, 3:1 and
				// a green 胜.
				String[] strs = mBattleLog.get(i).split(",");
				// Only the exact string "1" counts as a win; anything else is shown as a red loss.
				if("1".equals(strs[3])){
					strs[3]="<font color='#00ff00'>胜</font>";
				}else{
					strs[3]="<font color='#ff0000'>败</font>";
				}
				RelativeLayout rocordTvLayout = new RelativeLayout(context);
				rocordTvLayout.setPadding(GKTools.getPixels(context, 2),
						GKTools.getPixels(context, 1),GKTools.getPixels(context, 2),
						GKTools.getPixels(context, 1));
                LinearLayout.LayoutParams recordTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				recordLayout.addView(rocordTvLayout,recordTvParams);

				// 记录中的TV
				TextView recordTv02 = new TextView(context);
				recordTv02.setId(1002);
				recordTv02.setText(Html
						.fromHtml("&nbsp;&nbsp;<font color='#0000ff'>" + strs[1]
								+ ":" + strs[2] + "</font>&nbsp;&nbsp;"));
				RelativeLayout.LayoutParams recordTvParams02 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE, so the score text is centered in its row.
				recordTvParams02.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				rocordTvLayout.addView(recordTv02, recordTvParams02);

				// 记录中的TV
				TextView recordTv01 = new TextView(context);
				recordTv01.setId(1001);
				recordTv01.setText(Html.fromHtml("<font color='#0000ff'>第"
						+ strs[0] + "局</font>"));
				RelativeLayout.LayoutParams recordTvParams01 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// The round label and the outcome are anchored to the left and right of id 1002.
				// Ids only need to be unique among siblings, so each row's own RelativeLayout
				// resolves them to its own score text.
				recordTvParams01.addRule(RelativeLayout.LEFT_OF,1002);
				rocordTvLayout.addView(recordTv01, recordTvParams01);

				// 记录中的TV
				TextView recordTv03 = new TextView(context);
				recordTv03.setId(1003);
				recordTv03.setText(Html.fromHtml(strs[3]));
				RelativeLayout.LayoutParams recordTvParams03 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				recordTvParams03.addRule(RelativeLayout.RIGHT_OF,1002);
				rocordTvLayout.addView(recordTv03, recordTvParams03);
			}
		}
		// 记录中的分享按钮
		RelativeLayout recordShareBtn = (RelativeLayout) view
				.findViewById(R.id.record_share_btn);
		recordShareBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				// This cast requires the view to have been built with a PrivateRoomResultActivity
				// as its context; any other context throws ClassCastException on click.
				ShareUtil.sharePicture((PrivateRoomResultActivity)context);
			}
		});

	}
}
