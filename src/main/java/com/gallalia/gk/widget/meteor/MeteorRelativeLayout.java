/*
 * Builds a decorative backdrop: an eleven-stop top-to-bottom gradient, a castle image pinned to
 * the bottom centre, and a rotated meteor image that slides diagonally down and to the right. Two
 * animators, one on translationY and one on translationX, play together in one AnimatorSet that is
 * shared between the end listener set up in init and the window-visibility callback. The listener
 * restarts the set after each run while the view is shown. The visibility callback restarts it
 * when the window becomes visible again.
 */
package com.gallalia.gk.widget.meteor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;

import java.util.HashMap;

/**
 * Gradient background with a castle and a meteor that repeatedly falls
 * diagonally across the screen.
 */
public class MeteorRelativeLayout extends RelativeLayout {

	private int threshold = 250;
	private int interval = 5000;
	private HashMap<Integer, Meteor> meteors = new HashMap<Integer, Meteor>(); // Meteor
																				// collection
	private Meteor currMeteor; // Current meteor object

	private Paint bluePaint;
	private Paint grayPaint;

	private Bitmap meteorBitmap; // Meteor resources
	private static Bitmap castleBitmap; // Castle resource

	private PaintFlagsDrawFilter filter;
	private Matrix matrix;

	// Screen Dimensions:
	private int screenWidth;
	private int screenHeight;

	private RectF blueRectF; // Blue water background area
	private RectF grayRectF; // Gray water background area

	public MeteorRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MeteorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MeteorRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Init screenWidth screenHeight
		WindowManager windowManger = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManger.getDefaultDisplay();
		// These display sizes set only the bounds of the two RectF fields; the meteor's travel
		// uses FatherFragmentActivity.screenHeight instead.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.rkgk_meteor_icon);
		// The cast requires the resource to decode to a BitmapDrawable; any other drawable type
		// throws ClassCastException.
		meteorBitmap = ((BitmapDrawable) drawable).getBitmap();
		int colors[] = { -14010552, -13158850, -12306120, -10531519,
				-10268606, -9677240, -9085362, -7902632, -7245476,
				-6850722, -6456478 };
		int[] colors2 = colors;
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors2);
		this.setBackgroundDrawable(gd);
		//设置宝宝房子
		ImageView castleIv = new ImageView(context);
		castleIv.setBackgroundResource(R.drawable.chengbao);
		LayoutParams rllp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The castle is added before the meteor, so the meteor is drawn over it.
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(castleIv, rllp);
		// Init Paint;
		bluePaint = new Paint();
		grayPaint = new Paint();
		bluePaint.setColor(Color.parseColor("#FF68B409"));
		grayPaint.setColor(Color.parseColor("#FF8A8E4C"));
		// Init RectF (the water bottom).
		blueRectF = new RectF(-70, screenHeight - 30, screenWidth + 70,
				screenHeight + 30);
		grayRectF = new RectF(-72, screenHeight - 32, screenWidth + 72,
				screenHeight + 32);

		// 画一个从左上到右下的陨石
		Matrix matrix = new Matrix();
		matrix.postRotate(210);
		// The loaded bitmap is replaced by a rotated, filtered copy whose bounds grow to fit the
		// turned image.
		meteorBitmap = Bitmap.createBitmap(meteorBitmap, 0, 0, meteorBitmap.getWidth(), meteorBitmap.getHeight(), matrix, true);

		
		final ImageView meteorIv = new ImageView(context);
		meteorIv.setImageBitmap(meteorBitmap);

		// With a screenHeight of 800, Y runs from -100 to 900 and X from 0 to 900 × 1.732 ≈ 1559
		// px, so the meteor exits past the bottom right.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(meteorIv, "translationY",
				-100, FatherFragmentActivity.screenHeight + 100);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(meteorIv, "translationX", 0,
				(FatherFragmentActivity.screenHeight + 100)*1.732f); //1.732是 tan60°

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(anim1, anim2);
		// Each cycle waits 4000 ms and then moves for 3000 ms, so a meteor falls roughly every 7
		// s.
		mAnimatorSet.setStartDelay(4000);
		mAnimatorSet.setDuration(3000);
		// The listener is added after start(); the 4000 ms delay means the first end event comes
		// well after it is attached.
		mAnimatorSet.start();
		mAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// While the view is hidden the loop stops here, and onWindowVisibilityChanged
				// starts it again.
				if(isShown()){
					mAnimatorSet.setStartDelay(4000);		
					mAnimatorSet.setDuration(3000);
					mAnimatorSet.start();					
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});		
		
		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The negative margin starts the view 100 px above the layout's top edge, and the -100
		// start of translationY lifts it further.
		rllp1.topMargin=-100;
		addView(meteorIv, rllp1);	
	}
	

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The isRunning check keeps a set that is already playing from being restarted when
		// visibility changes.
		if(mAnimatorSet != null && !mAnimatorSet.isRunning() && visibility==View.VISIBLE){
			
			mAnimatorSet.setStartDelay(4000);		
			mAnimatorSet.setDuration(3000);
			mAnimatorSet.start();				
		}
	}

	/**
	 * Assigned in init and read by the end listener and by onWindowVisibilityChanged.
	 */
	AnimatorSet mAnimatorSet;


}
