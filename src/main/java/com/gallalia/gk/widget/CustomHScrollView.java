/*
 * Extends horizontal scrolling with two behaviours: dragging past either end stretches the content
 * with padding that springs back on release, and after a fling settles the position snaps to the
 * nearest multiple of mEqualWidth. dispatchTouchEvent records the down position before
 * onTouchEvent uses it; onTouchEvent sets isFingerUp on release, and
 * computeHorizontalScrollOffset, called by the framework, watches scrollX until it stops and then
 * animates the snap.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class CustomHScrollView extends HorizontalScrollView{

	float mDownX;
	private int mEqualWidth;
	
	int mPreX;
	int mEqualXCount;
	
	boolean isFingerUp;
	
	public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomHScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public CustomHScrollView(Context context){
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean release = false;
		// Cleared on every event, so only an ACTION_UP leaves it set for the snap check.
		isFingerUp = false;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mEqualXCount = 0;
			isFingerUp = true;
			int paddingLeft = getPaddingLeft();
			int paddingRight = getChildAt(0).getPaddingRight();
			if (paddingLeft > 0) {
				ObjectAnimator mAnimator = ObjectAnimator.ofInt(this, "pullBackLeft", paddingLeft, 0);
				mAnimator.setInterpolator(new DecelerateInterpolator());
				mAnimator.setDuration(500);
				mAnimator.start();
			} else if (paddingRight > 0) {
				ObjectAnimator mAnimator = ObjectAnimator.ofInt(this, "pullBackRight", paddingRight, 0);
				mAnimator.setInterpolator(new DecelerateInterpolator());
				mAnimator.setDuration(500);
				mAnimator.start();
			}				
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// At the left end a rightward drag, measured from the down point, becomes left padding
			// and the event is consumed so the view does not scroll; the right end does the same
			// with the child's right padding. Otherwise the event goes to the normal scroll
			// handling.
			if (getScrollX() <= 0) {
				float deltX = ev.getX() - mDownX;
				if (deltX > 0) {
					setPadding((int)deltX, 0, 0, 0);	
					return true;
				}
			} else if (getScrollX() >= (getChildAt(0).getWidth() - getWidth())) {
				float deltX = mDownX - ev.getX();
				if (deltX > 0) {
					getChildAt(0).setPadding(0, 0, (int)deltX, 0);
					return true;
				}
			}
		}
		release = super.onTouchEvent(ev);
		return release;
	}
	
	int mTranslateX;
	// Invoked by the "pullBackLeft" animator via reflection
	private void setPullBackLeft(int padding) {
		setPadding(padding, 0, 0, 0);
	}

	// Invoked by the "pullBackRight" animator via reflection
	private void setPullBackRight(int padding) {
		getChildAt(0).setPadding(0, 0, padding, 0);
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// After release, waits until four consecutive calls see the same scrollX, meaning the
		// fling has stopped, then snaps once. mEqualWidth must be nonzero here, as it is the
		// modulus. E.g. width 200: scrollX 530 gives offset 130 > 100, so it animates to 600;
		// scrollX 450 gives 50, so it animates back to 400.
		if (isFingerUp) {
			if (mPreX == getScrollX()) {
				mEqualXCount ++;
				if (mEqualXCount >= 4) {
					int offsetX = getScrollX() % mEqualWidth;
					if (offsetX != 0) {
						if (offsetX > mEqualWidth / 2) {
							getChildAt(0);
							mTranslateX = mEqualWidth - offsetX;
							AnimatorSet mAnimatorSet = new AnimatorSet();
							ObjectAnimator animator = ObjectAnimator.ofInt(this, "ScrollX", mEqualWidth - offsetX + getScrollX());
							mAnimatorSet.play(animator);
							mAnimatorSet.setDuration(500);
							mAnimatorSet.start();
						} else {
							getChildAt(0);
							AnimatorSet mAnimatorSet = new AnimatorSet();
							ObjectAnimator animator = ObjectAnimator.ofInt(this, "ScrollX", getScrollX() - offsetX);
							mAnimatorSet.play(animator);
							mAnimatorSet.setDuration(500);
							mAnimatorSet.start();
						}
					}
					isFingerUp = false;
				}
			} else {
				mPreX = getScrollX();
				mEqualXCount = 0;
			}
		}
		
		return super.computeHorizontalScrollOffset();
	}

	/**
	 * Also turns off the platform overscroll effect, so the padding stretch is the only edge
	 * feedback.
	 */
	public void setEquelWidth(int width) {
		this.mEqualWidth = width;
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			mDownX = 0;
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
