/*
 * Builds an activity-match celebration overlay entirely in code. It stacks a meteor background
 * inflated from a layout, a radiating light, stars, a trophy, two ribbons (one mirrored), an
 * animated streamer, a medal, two text panels, a share button and a close button. Pieces are
 * placed by RelativeLayout rules that name sibling ids set here, so the add order and the ids must
 * stay in step. Positions are given in 1080p design pixels and scaled by
 * FatherFragmentActivity.radioX and radioY, and sizes by scaleRadio. Callers fill the two panels
 * later through setContents, and the close button only hides the overlay.
 */
package com.gallalia.gk.app.battle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.award.ShareUtil;
import com.gallalia.gk.defanimation.AnimationScaleView;
import com.gallalia.gk.model.battle.FreeMatchResult;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.RadianceView;
import com.gallalia.gk.widget.meteor.MeteorRelativeLayout;

/**
 * 活动赛
 * 
 * */
public class ActivityMatchResultView extends RelativeLayout {

	RotateAnimation	bgAnim;
	RelativeLayout.LayoutParams fllp;
	RelativeLayout.LayoutParams rllp = null;
	String[] contents = new String[2];
	/**
	 * Selects portrait or landscape positions in initLayout. Only the three-argument constructor
	 * sets it, so views inflated from XML keep the default false and get the landscape values.
	 */
	private boolean isPortrait;
	View self;
	
	public ActivityMatchResultView(Context context, FreeMatchResult freeMatchResult, boolean isPortrait) {
		super(context);
		this.context = context;
		// Assigned before initLayout because the build branches on it.
		this.isPortrait = isPortrait;
		initLayout(context);
	}

	public ActivityMatchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(context);
	}

	public ActivityMatchResultView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout(context);
	}

	Context context;

	/***
	 * 
	 * @param x
	 *            按1080p设置的像素x坐标
	 * @param y
	 *            按1080p设置的像素y坐标
	 */
	private LayoutParams getNewRLLP(int x, int y) {
		// Worked example: with radioY at 0.5, a y of 160 gives a topMargin of 80; width and height
		// stay WRAP_CONTENT.
		LayoutParams fllp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}

	private float RadioX(float x) {
		return FatherFragmentActivity.radioX * x;
	}

	private float RadioY(float y) {
		return FatherFragmentActivity.radioY * y;
	}

	/**
	 * Fills the panels with ids 10020 and 10021 with the first two entries, each parsed as HTML.
	 * It needs at least two entries and a view already built by a constructor.
	 */
	public void setContents(String[] contents) {
		((TextView) (findViewById(10020))).setText(Html.fromHtml(contents[0]));
		((TextView) (findViewById(10021))).setText(Html.fromHtml(contents[1]));
	}

	/***
	 * 
	 * @param x
	 *            按1080p设置的像素x坐标
	 * @param y
	 *            按1080p设置的像素y坐标
	 */
	private LayoutParams getNewRLLP(int x, int y, int width, int height) {
		int w = width, h = height;
		// WRAP_CONTENT and MATCH_PARENT are negative sentinels that must pass through unscaled, or
		// they would become a bogus pixel size. Real sizes scale by scaleRadio, so 736 at 0.5
		// becomes 368; margins use radioX and radioY instead.
		if (width != LayoutParams.WRAP_CONTENT
				&& width != LayoutParams.MATCH_PARENT)
			w = (int) (width * FatherFragmentActivity.scaleRadio);
		if (height != LayoutParams.WRAP_CONTENT
				&& height != LayoutParams.MATCH_PARENT)
			h = (int) (height * FatherFragmentActivity.scaleRadio);

		LayoutParams fllp = new RelativeLayout.LayoutParams(w, h);
		fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
		fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
		return fllp;
	}
	
	private OnClickListener mShareListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ShareUtil.sharePicture(FatherFragmentActivity.mCurrentActivity);	
		}
	};
	
	private OnClickListener mCloseListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Hides the overlay rather than removing it, so it stays in its parent and can be made
			// visible again.
			self.setVisibility(View.GONE);
		}
	};
	
	private void initLayout(Context context) {
		// The close listener hides the view through this field, so it is set before any listener
		// can run.
		self = this;
		MeteorRelativeLayout meteor = (MeteorRelativeLayout) 
				LayoutInflater.from(context).inflate(R.layout.rkgk_meter_layout_include, null);
		this.addView(meteor, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 背景放射线
		RadianceView bgLightIv = new RadianceView(getContext());
		// The light fades from an opaque to a fully transparent version of one colour, with the
		// alpha byte going from ff to 00.
		bgLightIv.setGradientColor(0xfff5ebd8, 0x00f5ebd8);
		bgLightIv.setArcNum(20);
		// Id 10007 anchors the stars, trophy and ribbons added next.
		bgLightIv.setId(10007);
		bgLightIv.stopRolling();
		if(isPortrait)
			fllp = getNewRLLP(0, 160, 736, 736);
		else
			fllp = getNewRLLP(0, 0, 736, 736);
		fllp.addRule(CENTER_HORIZONTAL);
		addView(bgLightIv, fllp);
		// 闪烁星光
		ImageView starsIv = new ImageView(context);
		starsIv.setId(10006);
		Bitmap bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_activity_match_stars, FatherFragmentActivity.scaleRadio);
		starsIv.setImageBitmap(bitmap);
		starsIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (isPortrait)
			fllp = getNewRLLP(0, 0);
		else
			fllp = getNewRLLP(0, 0);
		// Aligning both sides to 10007 and both parent edges stretches the stars to that width and
		// nearly the full height, less a scaled 100-pixel bottom margin. FIT_CENTER keeps the
		// image's aspect ratio inside that box.
		fllp.addRule(ALIGN_LEFT, 10007);
		fllp.addRule(ALIGN_RIGHT, 10007);
		fllp.addRule(ALIGN_PARENT_BOTTOM);
		fllp.addRule(ALIGN_PARENT_TOP);
		fllp.addRule(CENTER_IN_PARENT);
		fllp.bottomMargin = (int) RadioY(100.0f);
		addView(starsIv, fllp);
		// 奖杯
		ImageView jiangbeiIv = new ImageView(context);
		jiangbeiIv.setId(10006);
		bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_activity_match_jiangbei, FatherFragmentActivity.scaleRadio);
		jiangbeiIv.setImageBitmap(bitmap);
		if (isPortrait)
			fllp = getNewRLLP(0, 0);
		else
			fllp = getNewRLLP(0, 0);
		fllp.addRule(CENTER_HORIZONTAL);
		fllp.addRule(ABOVE, 10007);
		// The negative bottom margin pulls the trophy 60 design pixels down into the view it sits
		// above.
		fllp.bottomMargin = (int) RadioY(-60.0f);
		addView(jiangbeiIv, fllp);
		//彩带
		ImageView caidaiIv = new ImageView(context);
		caidaiIv.setId(10011);
		bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_activity_match_caidai, FatherFragmentActivity.scaleRadio);
		caidaiIv.setImageBitmap(bitmap);
		if (isPortrait)
			fllp = getNewRLLP(0, 0);
		else
			fllp = getNewRLLP(0, 0);
		
		// This ribbon takes the bottom-right corner of 10007; its mirrored twin below takes the
		// bottom-left corner.
		fllp.addRule(RelativeLayout.ALIGN_RIGHT, 10007);
		fllp.addRule(RelativeLayout.ALIGN_BOTTOM, 10007);
		fllp.bottomMargin = (int) RadioY(10.0f);
		addView(caidaiIv, fllp);
		
		ImageView caidaiIv2 = new ImageView(context);
		caidaiIv2.setId(10012);
		bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_activity_match_caidai, FatherFragmentActivity.scaleRadio);
		
		// 水平翻转的彩带
		Bitmap newMap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newMap);
		Matrix matrix = canvas.getMatrix();
		// Scaling by -1 and then shifting right by the width maps x to width minus x. For a
		// 100-pixel bitmap, a pixel at x 10 lands at x 90, mirroring the ribbon horizontally.
		matrix.setScale(-1, 1);
		matrix.postTranslate(bitmap.getWidth(), 0);
		canvas.drawBitmap(bitmap, matrix, null);
		caidaiIv2.setImageBitmap(newMap);
		if (isPortrait)
			fllp = getNewRLLP(0, 0);
		else
			fllp = getNewRLLP(0, 0);
		
		fllp.addRule(RelativeLayout.ALIGN_LEFT, 10007);
		fllp.addRule(RelativeLayout.ALIGN_BOTTOM, 10007);
		fllp.bottomMargin = (int) RadioY(10.0f);
		addView(caidaiIv2, fllp);
		// 飘带
		AnimationScaleView animationView = new AnimationScaleView(getContext(),
				0, 0, 0, "animation/piaodai/piaodai.anu");
		animationView.setAnimationY((int)RadioX(40.0f));
		// The streamer takes id 10007, the id already set on the radiance view; rules added after
		// this point that name 10007 use this shared id.
		animationView.setId(10007);
		if(isPortrait)
			fllp = getNewRLLP(0, 0, 707,195);
		else
			fllp = getNewRLLP(0, 0, 884,230);
		fllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(animationView, fllp);
		//冠军奖牌
		ImageView jiangpaiIv = new ImageView(context);
		jiangpaiIv.setId(10008);
		bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_activity_match_jiangpai, FatherFragmentActivity.scaleRadio);
		jiangpaiIv.setImageBitmap(bitmap);
		jiangpaiIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if(isPortrait)
			fllp = getNewRLLP(0, 0);
		else
			fllp = getNewRLLP(0, 0);
		// The medal lines up with the right edge of the mirrored ribbon (10012) and sits a scaled
		// 20 pixels below the top of 10007.
		fllp.addRule(ALIGN_RIGHT, 10012);
		fllp.addRule(ALIGN_TOP, 10007);
		fllp.topMargin = (int)RadioY(20.0f);
		fllp.rightMargin = (int)RadioX(0.0f);
		addView(jiangpaiIv, fllp);
		// 内容区域
		TextView firstContentTV = new TextView(context);
		firstContentTV.setId(10020);
		float radii[] = new float[8];
		// RoundRectShape takes eight values, an x and a y radius for each of the four corners,
		// here 10 pixels each. The 0x3c alpha over black gives a translucent panel.
		radii[0] = 10; 
		radii[1] = 10;
		radii[2] = 10;
		radii[3] = 10;
		radii[4] = 10;
		radii[5] = 10;
		radii[6] = 10;
		radii[7] = 10;
		RoundRectShape rr = new RoundRectShape(radii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(0x3c000000);
		firstContentTV.setBackgroundDrawable(drawable);
		firstContentTV.setGravity(Gravity.CENTER);
		firstContentTV.setTextAppearance(context, android.R.style.TextAppearance_Large);
		if(isPortrait)
			fllp = getNewRLLP(0, 0);
		else
			fllp = getNewRLLP(0, 0);
			// Without braces only the preceding assignment belongs to the else. These three rules
			// apply in both orientations and stretch the first panel across the medal's width,
			// aligned to its bottom.
			fllp.addRule(RelativeLayout.ALIGN_RIGHT, 10008);
			fllp.addRule(RelativeLayout.ALIGN_BOTTOM, 10008);
			fllp.addRule(RelativeLayout.ALIGN_LEFT, 10008);
		addView(firstContentTV, fllp);
		
		TextView secondContentTV = new TextView(context);
		secondContentTV.setId(10021);
		if(isPortrait)
			fllp = getNewRLLP(0, 10);
		else
			fllp = getNewRLLP(0, 10);
		secondContentTV.setGravity(Gravity.CENTER_HORIZONTAL);
		fllp.addRule(RelativeLayout.RIGHT_OF, 10008);
		fllp.addRule(RelativeLayout.ALIGN_TOP, 10007);
		fllp.addRule(RelativeLayout.ALIGN_BOTTOM, 10007);
		// Replaces the 10-pixel top margin from getNewRLLP with a scaled 55, pushing the second
		// panel lower inside the band of 10007, to the right of the medal.
		fllp.topMargin = (int)RadioY(55.0f);
		addView(secondContentTV, fllp);
		
		// "分享"按钮
		Button shareBtn = new Button(context);
		shareBtn.setId(20002);
		shareBtn.setTextAppearance(getContext(), R.style.ButtonBackground);
		shareBtn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
		
		shareBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		shareBtn.setGravity(17);
		shareBtn.setText("分 享");
		if (isPortrait)
			fllp = getNewRLLP(0, 982, 312, 90);
		else
			fllp = getNewRLLP(0, 550, 312, 90);
		fllp.addRule(CENTER_HORIZONTAL);
		addView(shareBtn, fllp);
		shareBtn.setOnClickListener(mShareListener);
		
		ImageButton close = new ImageButton(context);
		bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_activity_match_guanbi, FatherFragmentActivity.scaleRadio);
		BitmapDrawable drawable2 = new BitmapDrawable(bitmap);
		close.setBackgroundDrawable(drawable2);
		if(isPortrait)
			fllp = getNewRLLP(0, 0);
		else
			fllp = getNewRLLP(0, 0);
		// The close button keeps its scaled image size and sits in the overlay's bottom-right
		// corner.
		fllp.addRule(ALIGN_PARENT_BOTTOM);
		fllp.addRule(ALIGN_PARENT_RIGHT);
		addView(close, fllp);
		close.setOnClickListener(mCloseListener);
	}
}
