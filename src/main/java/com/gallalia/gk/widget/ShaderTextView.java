/*
 * Draws its text with a vertical four-colour gradient. The gradient shader is set on the text
 * paint each time the view's size changes.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text drawn with a top-to-bottom golden gradient, the same colours as ShaderButton.
 */
public class ShaderTextView extends TextView {

	/**
	 * The positions argument is null, so these four stops are spaced evenly from top to bottom.
	 */
	int gradientColors[] = new int[] {
			Color.rgb(255, 254, 232), Color.rgb(252, 236, 173),
			Color.rgb(247, 211, 91), Color.rgb(232, 193, 68) };

	public ShaderTextView(Context context) {
		super(context);
	}

	public ShaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradient spans y 0 to h in pixels, so it has to be rebuilt when the height changes.
		// CLAMP repeats the end colours beyond that range.
		getPaint().setShader(new LinearGradient(0, 0, 0, h, gradientColors, null, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Anti-aliasing is switched on just before TextView draws the text.
		getPaint().setAntiAlias(true);
		super.onDraw(canvas);
	}
}
