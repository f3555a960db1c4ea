/*
 * Draws one line of text at the view's top-left in a fixed style: yellow, 40-pixel monospace with
 * a black shadow. The text comes from the first attribute of the CustomTextView styleable or from
 * setText, and the view's size is left to the normal measuring.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.gallalia.gk.R;
import com.gallalia.gk.battle.tools.XLog;

public class CustomTextView extends View{

	private Paint paint;
	private float mTextHeight = 0f;
	private String text = "";
	
	public CustomTextView(Context context){
		super(context);
		XLog.i("wanges", "----------CustomTextView1-----------------text"+text);
		init();
	}
	
	public CustomTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		// Index 0 is the first attribute declared in the styleable; a missing value becomes an
		// empty string so onDraw never gets null from here.
		text = array.getString(0);
		if (text == null) {
			text = "";
		}
		array.recycle();
		init();
		
		XLog.i("wanges", "----------CustomTextView2-----------------text"+text);
		
	}
	public CustomTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, defStyle);
		text = array.getString(0);
		if (text == null) {
			text = "";
		}
		array.recycle();
		XLog.i("wanges", "----------CustomTextView3-----------------text"+text);

		init();
	}
	
	private void init(){
		paint = new Paint();	
		paint.setColor(Color.parseColor("#FEF701"));
		paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
		paint.setTextSize(40);
		paint.setAntiAlias(true);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height from the top of the tallest glyph (top is negative) to the descent, plus 12
		// px; e.g. top -40 and descent 10 give 62.
		mTextHeight = (float)Math.ceil((fm.descent - fm.top))+12f;
	}
	
	/**
	 * Redraws without requesting a new layout, so the view keeps its size; unlike the
	 * constructors, null is stored as given.
	 */
	public void setText(String str){
		text = str;
		invalidate();
		
		XLog.i("wanges", "----------------setText-----------text"+str);


	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = 0f;
		// The baseline sits at half of mTextHeight, e.g. 31 px for a height of 62.
		float y = mTextHeight / 2f;
		Typeface font = Typeface.MONOSPACE;
		paint.setTypeface(font);
		canvas.drawText(text, x, y, paint);	
	}

}
