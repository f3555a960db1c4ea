/*
 * Draws a ring of alternating filled pie wedges shaded by a radial gradient, and spins the whole
 * view with a looping rotation animation. The constructors create the animator;
 * onWindowVisibilityChanged starts it when the window becomes visible and cancels it when hidden.
 * onSizeChanged builds the bounds and gradient that onDraw uses, so drawing depends on a size pass
 * having run first.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 放射弧形背景
 *
 */
public class RadianceView extends View {
    /**
     * 背景弧形数目
     */
    private int mArcNum = 20;
    /**
     * 渐变色的起始颜色
     */
    private int mStartColor = Color.WHITE;
    /**
     * 渐变色的结束颜色
     */
    private int mEndColor = 0x00FFFFFF;
    /**
     * 旋转动画
     */
    private ObjectAnimator mRadianceAnimator;
    /**
     * 渐变色
     */
    private RadialGradient mGradient;
    /**
     * 绘制弧形
     */
    ArcShape one = new ArcShape(0, 360);
    /**
     * 绘制用的画笔
     */
    private Paint mPaint = new Paint();
    /**
     * 绘制范围
     */
    private RectF mRect;

    public RadianceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor sets up one full turn every 10000 ms at constant speed; it only starts
        // once the window is visible.
        startRolling(0, 360, 10000, new LinearInterpolator());
    }

    public RadianceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRolling(0, 360, 10000, new LinearInterpolator());
    }

    public RadianceView(Context context) {
        super(context);
        startRolling(0, 360, 10000, new LinearInterpolator());
    }

    public void setArcNum(int arcNum) {
        // Stores twice the count because onDraw fills only even-indexed slices: setArcNum(10)
        // gives 20 slices of 18 degrees, 10 of them filled. arcNum must be at least 1, since
        // onDraw divides 360 by the stored value.
        mArcNum = arcNum * 2;
    }

    public void setGradientColor(int startColor, int endColor) {
        // Read only when onSizeChanged builds the gradient, so changes made after layout appear at
        // the next size change.
        mStartColor = startColor;
        mEndColor = endColor;
    }

    /**
     * 创建旋转动画(0到360度循环旋转)，在窗口可见时启动
     *
     * @param startAngle 起始角度
     * @param endAngle   结束角度
     * @param duration   周期时间
     */
    public void startRolling(float startAngle, float endAngle, int duration,
                             Interpolator interpolator) {
        // Animates the view's rotation property from 0 to 360 degrees, repeating forever (count
        // -1), and replaces any previous animator.
        mRadianceAnimator = ObjectAnimator.ofFloat(this, "rotation",
                new float[]{0, 360});
        mRadianceAnimator.setRepeatCount(-1);
        mRadianceAnimator.setInterpolator(interpolator);
        mRadianceAnimator.setDuration(duration);
    }

    /**
     * 停止动画
     */
    public void stopRolling() {
        mRadianceAnimator.cancel();
        // With the animator nulled, later visibility changes no longer restart it until
        // startRolling is called again.
        mRadianceAnimator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShader(mGradient);
        // Integer division: with 14 slices each is 25 degrees, so 14 × 25 = 350 and the last 10
        // degrees stay empty; the default 20 gives 18-degree slices that fit exactly.
        int angle = 360 / mArcNum;
        for (int i = 0; i < mArcNum; i++) {
            if (i % 2 == 0) {
                // useCenter true makes each wedge a pie slice meeting at the centre of the bounds,
                // where the gradient begins.
                canvas.drawArc(mRect, i * angle, angle, true, mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect = new RectF(0, 0, w, h);
        // The gradient radius is half the larger side: a 200 × 100 view gets radius 100 centred at
        // (100, 50), so the end colour is reached at the edges of the wider axis.
        int radius = w / 2 > h / 2 ? w / 2 : h / 2;
        mGradient = new RadialGradient(w / 2, h / 2, radius, mStartColor,
                mEndColor, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE starts the animator; INVISIBLE and GONE both cancel it, so the view does not
        // spin while hidden.
        if (visibility == View.VISIBLE) {
            if (mRadianceAnimator != null) {
                mRadianceAnimator.start();
            }
        } else if (visibility == View.INVISIBLE) {
            if (mRadianceAnimator != null) {
                mRadianceAnimator.cancel();
            }
        } else if (visibility == View.GONE) {
            if (mRadianceAnimator != null) {
                mRadianceAnimator.cancel();
            }
        }
    }
}
