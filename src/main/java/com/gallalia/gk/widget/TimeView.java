/*
 * Draws an eight-character time string as six tiles. Each tile is one background bitmap, scaled to
 * the view height, with a white character centred on it. The characters at indices 2 and 5 are
 * drawn as plain text in the gaps between the three pairs of tiles. setText stores the characters
 * and requests a redraw, and onDraw recomputes scale, text size and baseline from the current
 * height on every pass.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gallalia.gk.R;
import com.gallalia.gk.tools.AppUtils;

public class TimeView extends View {
	private Bitmap bitmap;
	private float bgScale;
	private Paint textPaint;
	/**
	 * Gap between tile pairs, obtained from AppUtils.getPixels(15); onDraw multiplies it by
	 * bgScale wherever it is used as a view-pixel offset.
	 */
	private int interval;
	private float textCenterVerticalBaselineY;
	private float colonWidth;
	private Paint.FontMetrics fm;
	private char[] digits;
	private float textWidth;

	public TimeView(Context context) {
		super(context);
		init();
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rkgk_time_bg);
		interval = AppUtils.getPixels(15, getContext());

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Any non-empty string shorter than eight characters makes onDraw throw
	 * ArrayIndexOutOfBoundsException, and a null argument throws here at toCharArray.
	 */
	public void setText(String time) {
		digits = time.toCharArray();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x, y;
		// Fits the bitmap height to the view: a 60 px view with a 120 px bitmap gives 0.5.
		bgScale = (float) getHeight() / bitmap.getHeight();
		textPaint.setTextSize((int) (getHeight() * 0.7));
		textWidth = textPaint.measureText("1");
		colonWidth = textPaint.measureText(":");
		fm = textPaint.getFontMetrics();
		textCenterVerticalBaselineY = getHeight() / 2 - fm.descent + (fm.bottom - fm.top) / 2 - 2;
		super.onDraw(canvas);
		// With no text, nothing is drawn, not even backgrounds.
		if (digits == null || digits.length == 0) {
			return;
		}
		// 第1个
		x = 0;
		y = textCenterVerticalBaselineY;
		// Centres the width of "1" in a scaled tile; every digit uses this width.
		float textX = (bitmap.getWidth() * bgScale) / 2 - textWidth / 2;
		drawBgAndText(canvas, x, textX, y, digits[0]);
		// 第2个
		x = bitmap.getWidth();
		textX = bitmap.getWidth() * bgScale + (bitmap.getWidth() * bgScale) / 2
				- textWidth / 2;
		drawBgAndText(canvas, x, textX, y, digits[1]);

		// 第3个，冒号
		x = bitmap.getWidth() * 2 * bgScale + interval * bgScale / 2 - colonWidth / 2
				- AppUtils.getPixels(4, getContext());
		// Centres the separator in the gap after two tiles, then shifts it left by getPixels(4).
		canvas.drawText(String.valueOf(digits[2]), x, y, textPaint);

		// 第4个
		x = bitmap.getWidth() * 2 + interval;
		// Second pair starts one interval later, so both coordinates include it.
		textX = bitmap.getWidth() * 2 * bgScale + interval * bgScale
				+ (bitmap.getWidth() * bgScale) / 2 - textWidth / 2;
		drawBgAndText(canvas, x, textX, y, digits[3]);
		// 第5个
		x = bitmap.getWidth() * 3 + interval;
		textX = bitmap.getWidth() * 3 * bgScale + interval * bgScale
				+ (bitmap.getWidth() * bgScale) / 2 - textWidth / 2;
		drawBgAndText(canvas, x, textX, y, digits[4]);

		// 第6个，冒号
		x = bitmap.getWidth() * 4 * bgScale + interval * bgScale + interval * bgScale / 2
				- colonWidth / 2 - AppUtils.getPixels(4, getContext());
		canvas.drawText(String.valueOf(digits[5]), x, y, textPaint);

		// 第7个
		x = bitmap.getWidth() * 4 + interval * 2;
		// Third pair starts after two intervals.
		textX = bitmap.getWidth() * 4 * bgScale + interval * 2 * bgScale
				+ (bitmap.getWidth() * bgScale) / 2 - textWidth / 2;
		drawBgAndText(canvas, x, textX, y, digits[6]);
		// 第8个
		x = bitmap.getWidth() * 5 + interval * 2;
		textX = bitmap.getWidth() * 5 * bgScale + interval * 2 * bgScale
				+ (bitmap.getWidth() * bgScale) / 2 - textWidth / 2;
		drawBgAndText(canvas, x, textX, y, digits[7]);
	}

	private void drawBgAndText(Canvas canvas, float x, float textX, float y,
			char num) {
		// Scale is applied only around the bitmap and restored, so the text keeps its own size.
		canvas.save();
		canvas.scale(bgScale, bgScale);
		canvas.drawBitmap(bitmap, x, 0.0f, null);
		canvas.restore();
		canvas.drawText(String.valueOf(num), textX, y, textPaint);
	}
}
