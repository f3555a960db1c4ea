/*
 * Scrolls one line of text from right to left by drawing it straight onto the canvas, moving it
 * 0.6 pixels every 20 ms through a Handler loop. setMessage measures the text, sets the start, end
 * and baseline positions, and restarts the loop. When the text passes the end position the loop
 * stops and the finish listener, if set, is called once.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallalia.gk.R;

public class MarqueeTextView extends TextView {
	private Paint paint;
	private String text = "";
	private float curXPos;
	private int offset;
	private int startXPos;
	private int endXPos;
	private int startYPos;
	private Rect bounds;
	private onDrawFinishListener listener;
	private Handler handler;
	
	public MarqueeTextView(Context context) {
		super(context);
		init();
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private  void init() {
		// The text is drawn with this paint, not with the TextView's own text settings; size 24 is
		// in pixels.
		paint =new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.rgb(188, 128, 91));
		paint.setTextSize(24);
		paint.setAntiAlias(true);
		paint.setDither(true);
		offset = 50;
		handler = new Handler();
	}
	
	public void setMessage(String text){
		this.text = text;
		bounds = new Rect();
		// text must be non-null, because its length is read here.
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The baseline sits at the text's measured height, bottom minus top.
		startYPos = -bounds.top+bounds.bottom;
		// Example: a bulletin width of 400 and a text 200 wide give a start of 450 and an end of
		// -250; 700 pixels at 0.6 per 20 ms take about 1167 steps, roughly 23 seconds.
		startXPos = getContext().getResources().getDimensionPixelSize(R.dimen.bulletin_message_width) + offset;
		endXPos = bounds.left - bounds.right -  offset;
		curXPos = startXPos;
		// Cancels the pending step of an earlier message so that two loops never run at once.
		handler.removeCallbacksAndMessages(null);
		translateText();
	}
	
	private void translateText() {
		handler.postDelayed(new Runnable() {
			public void run() {
				invalidate();
				curXPos = curXPos - 0.6f;
				if(curXPos < endXPos){
					if(listener != null){
						listener.onDrawFinish();
					}
				}else{
					translateText();
				}
			}
		}, 20);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(text, curXPos, startYPos, paint);
	}

	public void setOnDrawFinishListener(onDrawFinishListener listener){
		this.listener = listener;
	}

	public interface onDrawFinishListener{ void onDrawFinish();}
}
