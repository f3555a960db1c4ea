/*
 * Button that resets its text paint just before each standard draw. It removes any shadow layer,
 * turns on anti-aliasing and dithering, and applies a thin fill-and-stroke style so the glyphs
 * come out slightly heavier, then hands drawing to Button.
 */
package com.gallalia.gk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class ShaderButton extends Button {

    int gradientColors[] = new int[] {
            Color.rgb(255, 254, 232), Color.rgb(252, 236, 173),
            Color.rgb(247, 211, 91), Color.rgb(232, 193, 68) };

    /**
     * Only this code-created constructor centres the content; the XML constructors keep whatever
     * gravity the attributes or style supply.
     */
    public ShaderButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ShaderButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShaderButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // These settings are reapplied on every draw before super.onDraw, so a shadow or paint
        // style set elsewhere is overridden at draw time.
        getPaint().clearShadowLayer();
        getPaint().setAntiAlias(true);
        getPaint().setDither(true);
        getPaint().setStrokeWidth(0.5f);// 描边宽度
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);// 描边种类
        super.onDraw(canvas);
    }

}
