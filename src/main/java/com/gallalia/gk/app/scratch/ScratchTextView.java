package com.gallalia.gk.app.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.EventModule;
import com.gallalia.gk.model.GacRestObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scratch area: the card text lies under a coating that the finger wipes off. Once more than
 * half is wiped, the coating goes, the draw is reported with lottery.draw, and the parent
 * ScratchView shows the new balances (and the win overlay when the card wins).
 */
public class ScratchTextView extends TextView {

	private static final float SCRATCHED_ENOUGH = 0.5f;

	private ScratchView mParent;
	private boolean mRubbing;
	private int mCoatingColor;
	private float mTouchTolerance;
	private Bitmap mCoating;
	private Canvas mCoatingCanvas;
	private Paint mEraser;
	private Path mPath = new Path();
	private float mLastX, mLastY;
	private boolean mDrawSent;

	public ScratchTextView(Context context) {
		super(context);
	}

	public ScratchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParent(ScratchView parent) {
		mParent = parent;
	}

	/**
	 * Drops the coating of the previous card; beginRubbler lays a new one.
	 */
	public void init() {
		mRubbing = false;
		mDrawSent = false;
		mPath.reset();
		if (mCoating != null) {
			mCoating.recycle();
			mCoating = null;
			mCoatingCanvas = null;
		}
	}

	/**
	 * Covers the text with coatingColor; the finger wipes strokeWidth wide lines, and moves shorter
	 * than touchTolerance are ignored.
	 */
	public void beginRubbler(int coatingColor, int strokeWidth, float touchTolerance) {
		mCoatingColor = coatingColor;
		mTouchTolerance = touchTolerance;
		mEraser = new Paint();
		mEraser.setAntiAlias(true);
		mEraser.setColor(Color.BLACK);
		mEraser.setStyle(Paint.Style.STROKE);
		mEraser.setStrokeJoin(Paint.Join.ROUND);
		mEraser.setStrokeCap(Paint.Cap.ROUND);
		mEraser.setStrokeWidth(strokeWidth);
		mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mRubbing = true;
		if (getWidth() > 0 && getHeight() > 0) {
			createCoating(getWidth(), getHeight());
		}
		invalidate();
	}

	private void createCoating(int w, int h) {
		if (mCoating != null) {
			mCoating.recycle();
		}
		mCoating = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCoatingCanvas = new Canvas(mCoating);
		mCoatingCanvas.drawColor(mCoatingColor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mRubbing && w > 0 && h > 0) {
			createCoating(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRubbing && mCoating != null) {
			mCoatingCanvas.drawPath(mPath, mEraser);
			canvas.drawBitmap(mCoating, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a card with a result can be scratched, and only once.
		if (!mRubbing || mCoating == null || mParent == null || !mParent.mHasLottery || mParent.mScratchOver) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mLastX) >= mTouchTolerance || Math.abs(y - mLastY) >= mTouchTolerance) {
				mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			mCoatingCanvas.drawPath(mPath, mEraser);
			mPath.reset();
			if (scratchedPart() > SCRATCHED_ENOUGH) {
				mRubbing = false;
				sendDraw();
			}
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Share of the coating already wiped, sampled on a grid every 4 px.
	 */
	private float scratchedPart() {
		int total = 0;
		int cleared = 0;
		for (int x = 0; x < mCoating.getWidth(); x += 4) {
			for (int y = 0; y < mCoating.getHeight(); y += 4) {
				total++;
				if (Color.alpha(mCoating.getPixel(x, y)) == 0) {
					cleared++;
				}
			}
		}
		return total == 0 ? 0 : (float) cleared / total;
	}

	private void sendDraw() {
		if (mDrawSent) {
			return;
		}
		mDrawSent = true;
		final String title = getText().toString();
		EventModule.sendLotteryScratchState(new DefaultHttpRequestCallback<GacRestObject>() {
			@Override
			public void onSuccess(GacRestObject result) {
				JSONObject json = result.getInnerJSONObject();
				try {
					mParent.isShowWinAnimation = true;
					mParent.winPrize(title, json.getInt("bcoin"), json.getInt("gold"), json.getInt("lottery_left"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
