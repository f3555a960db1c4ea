/*
 * A vertical ScrollView that stretches past either end while dragged, reports where it is to a
 * listener, and settles on multiples of a set height. dispatchTouchEvent runs first for every
 * event: on ACTION_DOWN it records the start Y and, through actionDown, recomputes the maximum
 * scroll and reports state. onTouchEvent then turns a drag past the top into top padding of this
 * view and a drag past the bottom into bottom padding of the child, and on ACTION_UP animates both
 * back to zero. After the finger lifts, computeVerticalScrollOffset waits for the scroll position
 * to stop changing and then animates it to the nearest multiple of mEqualHeight.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class CustomVScrollView extends ScrollView {

	/**
	 * Set on ACTION_UP and cleared at the start of every other touch event and once a snap
	 * decision is made, so the snap check only runs after the finger lifts.
	 */
	private boolean isFingerUp;
	private OnScrollStateChangedListener mListener;
	private int mState = STATE_IDLE;
	private float mDownY;
	/**
	 * Largest scroll offset, child height minus own height, refreshed on each ACTION_DOWN.
	 */
	private int mHeight;
	private int mEqualHeight;
	/**
	 * Counts consecutive computeVerticalScrollOffset calls that saw the same scrollY as mPreY.
	 */
	private int mEqualYCount;
	private int mPreY;
	public static final int STATE_IDLE = 0;
	public static final int STATE_FLING = 1;
	public static final int STATE_TOP = 2;
	public static final int STATE_BOTTOM = 3;

	public CustomVScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		isFingerUp = false;
		boolean consume = false;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			this.mEqualYCount = 0;
			isFingerUp = true;
			int top = getPaddingTop();
			// The bottom stretch lives on the child's padding, while the top stretch lives on this
			// view's own padding.
			int bottom = getChildAt(0).getPaddingBottom();

			if (top > 0) {
				// The animator drives setPullBackTop by property name, stepping the padding from
				// its current value down to 0 over 500 ms.
				ObjectAnimator mAnimator = ObjectAnimator.ofInt(this, "pullBackTop",
						new int[] { top, 0 });
				mAnimator.setInterpolator(new DecelerateInterpolator());
				mAnimator.setDuration(500);
				mAnimator.start();
			} else if (bottom > 0) {
				ObjectAnimator mAnimator = ObjectAnimator.ofInt(this,
						"pullBackBottom", new int[] { bottom, 0 });
				mAnimator.setInterpolator(new DecelerateInterpolator());
				mAnimator.setDuration(500);
				mAnimator.start();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.getScrollY() <= 0) {
				if (mListener != null && mState != STATE_TOP
						&& getChildAt(0).getHeight() > getHeight()) {
					mState = STATE_TOP;
					mListener.onScrollStateChanged(mState);
				}
				// Drag distance from the down point, e.g. down at 100 and now at 160 gives a top
				// padding of 60; upward drags leave padding unchanged and fall through to the
				// normal scroll.
				float deltY = ev.getY() - mDownY;
				if (deltY > 0) {
					setPadding(0, (int) deltY, 0, 0);
					consume = true;
				}
			} else if (this.getScrollY() >= mHeight) {
				if (mListener != null && mState != STATE_BOTTOM
						&& getChildAt(0).getHeight() > getHeight()) {
					mState = STATE_BOTTOM;
					mListener.onScrollStateChanged(mState);
				}
				float deltY = mDownY - ev.getY();
				if (deltY > 0) {
					getChildAt(0).setPadding(0, 0, 0, (int) deltY);
					// Scrolling by the same amount keeps the newly added bottom padding in view,
					// so the content appears to stretch upward.
					scrollBy(0, (int) deltY);
					consume = true;
				}
			} else {
				// Neither end is reached, so any position in between is reported as STATE_FLING.
				if (mListener != null && mState != STATE_FLING
						&& getScrollY() < mHeight
						&& getChildAt(0).getHeight() > getHeight()) {
					mState = STATE_FLING;
					mListener.onScrollStateChanged(mState);
				}
			}
		}

		if (consume) {
			return true;
		} else {
			return super.onTouchEvent(ev);
		}

	}

	private void setPullBackTop(int top) {
		setPadding(0, top, 0, 0);
	}

	private void setPullBackBottom(int bottom) {
		getChildAt(0).setPadding(0, 0, 0, bottom);
	}

	/**
	 * Used as a per-frame hook while scrolling settles: after four unchanged readings the motion
	 * is taken as stopped.
	 */
	@Override
	protected int computeVerticalScrollOffset() {
		if (isFingerUp) {
			if (mPreY == getScrollY()) {
				mEqualYCount++;
				if (mEqualYCount >= 4) {
					int top = getScrollY();
					// Remainder past the last step, e.g. step 100 and scrollY 260 gives 60, above
					// half, so the target is 300; at 230 the remainder 30 sends it back to 200.
					int needTop = top % mEqualHeight;
					if (needTop != 0) {
						if (needTop > mEqualHeight / 2) {
							AnimatorSet as = new AnimatorSet();
							ObjectAnimator om = ObjectAnimator.ofInt(this,
									"ScrollY", top - needTop + mEqualHeight);
							as.play(om);
							as.setDuration(500);
							as.start();
						} else {
							AnimatorSet as = new AnimatorSet();
							ObjectAnimator om = ObjectAnimator.ofInt(this,
									"ScrollY", top - needTop);
							as.play(om);
							as.setDuration(500);
							as.start();
						}
					}

					isFingerUp = false;
				}
			} else {
				mPreY = getScrollY();
				mEqualYCount = 0;
			}
		}
		return super.computeVerticalScrollOffset();
	}

	/**
	 * Sets the snap step; it must be nonzero before any touch is released, since the remainder
	 * divides by it. It also turns off the built-in overscroll effect.
	 */
	public void setEquelHeight(int height) {
		this.mEqualHeight = height;
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here because dispatchTouchEvent runs before onTouchEvent, which measures
			// drag distance from this point.
			mDownY = ev.getY();
			actionDown();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			mDownY = 0;
			actionUp();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void actionUp() {
		if (mListener != null && mState != STATE_IDLE) {
			mState = STATE_IDLE;
			mListener.onScrollStateChanged(mState);
		}
	}

	private void actionDown() {
		// For example, a child 1500 tall in a view 800 tall gives 700, so scrollY of 700 or more
		// counts as the bottom.
		mHeight = getChildAt(0).getHeight() - getHeight();

		if (this.getScrollY() <= 0) {
			if (mListener != null && mState != STATE_TOP
					&& getChildAt(0).getHeight() > getHeight()) {
				mState = STATE_TOP;
				mListener.onScrollStateChanged(mState);
			}
		} else if (this.getScrollY() >= mHeight) {
			if (mListener != null && mState != STATE_BOTTOM) {
				mState = STATE_BOTTOM;
				mListener.onScrollStateChanged(mState);
			}
		} else {
			if (mListener != null && mState != STATE_FLING) {
				mState = STATE_FLING;
				mListener.onScrollStateChanged(mState);
			}
		}
	}

	public void setOnScrollStateChangedListener(
			OnScrollStateChangedListener listener) {
		this.mListener = listener;
	}

	public interface OnScrollStateChangedListener {
		public void onScrollStateChanged(int state);
	}

}
