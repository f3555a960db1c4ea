/*
 * Transparent SurfaceView that animates a progress bar on its own thread. The fill grows one tenth
 * of a unit per frame toward the value passed to setProgress, with lightning frames beside the
 * bar, the value and total drawn from digit bitmaps, and a sprite-sheet figure riding the fill
 * edge. surfaceCreated starts a DrawThread, which locks the canvas, calls doDraw and posts the
 * frame in a loop until surfaceDestroyed clears its flag. The setters only store values, and the
 * draw thread reads them on its next frame.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallalia.gk.R;

public class SuperManProgress extends SurfaceView implements
        SurfaceHolder.Callback {
    /**
     * superManIndex selects one of the 16 sprite frames, and superManFloat is the bobbing angle in
     * degrees.
     */
    private int superManIndex = 0;
    private int superManFloat = 0;
    private Bitmap[] superMan;
    private Bitmap[] lightningsLeft;
    private Bitmap[] ightningsRight;
    private Bitmap progress;
    private Bitmap bg;
    private Bitmap slash;
    private Bitmap[] bigNum;

    private Bitmap[] smallNum;
    private DrawThread dt;
    private int lightningIndex = 0;
    private boolean lightningIndexIncrease = true;
    private int floatHeight;
    // 是否允许超人上下浮动
    private boolean canFloat = true;

    // 数据缓存 真实进度
    private int realPercentage = 50;
    // 当前已显示到的进度（十分之一格）
    private int percentage = 0;
    // 总进度
    private int totlePercentage = 100;
    /**
     * Applied to the whole canvas each frame, so every coordinate in doDraw is in unscaled units.
     */
    private float scale = 0.75f;
    private PaintFlagsDrawFilter paint = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // 剪切区域
    private Rect clipRect = new Rect(140, 90, 0, 0);

    public SuperManProgress(Context context) {
        super(context);
        init();
    }

    public SuperManProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperManProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        setZOrderOnTop(true);// 置于窗口顶层
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        bigNum = new Bitmap[10];
        smallNum = new Bitmap[10];
        slash = BitmapFactory.decodeResource(getResources(),
                R.drawable.rkgk_slash);
        // 数字图片资源按 0-9 连续排列
        for (int i = 0; i < 10; i++) {
            bigNum[i] = BitmapFactory.decodeResource(getResources(),
                    2130837593 + i);
            smallNum[i] = BitmapFactory.decodeResource(getResources(),
                    2130838094 + i);
        }
        bg = BitmapFactory.decodeResource(getResources(),
                R.drawable.rkgk_superman_progress_4);
        progress = BitmapFactory.decodeResource(getResources(),
                R.drawable.rkgk_superman_progress_3);
        superMan = new Bitmap[16];
        Bitmap superMans = BitmapFactory.decodeResource(getResources(),
                R.drawable.rkgk_superman_progress_2);
        // The sheet is cut into a 4x4 grid stored row by row: index i*4+j is row i, column j, so
        // index 5 is row 1, column 1.
        int superManWidth = superMans.getWidth() / 4;
        int superManHeight = superMans.getHeight() / 4;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                superMan[i * 4 + j] = Bitmap.createBitmap(superMans, j
                        * superManWidth, i * superManHeight, superManWidth,
                        superManHeight);
            }
        }
        lightningsLeft = new Bitmap[3];
        ightningsRight = new Bitmap[3];
        Bitmap lightning = BitmapFactory.decodeResource(getResources(),
                R.drawable.rkgk_superman_progress_1);
        // The lightning sheet has 3 columns and 2 rows; the top row becomes the left frames and
        // the bottom row the right frames.
        int lightningWidth = lightning.getWidth() / 3;
        int lightningHeight = lightning.getHeight() / 2;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (i == 0) {
                    lightningsLeft[j] = Bitmap.createBitmap(lightning, j
                            * lightningWidth, i * lightningHeight,
                            lightningWidth, lightningHeight);
                } else {
                    ightningsRight[j] = Bitmap.createBitmap(lightning, j
                            * lightningWidth, i * lightningHeight,
                            lightningWidth, lightningHeight);
                }
            }
        }
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        // Nothing is redrawn here; doDraw moves the displayed fill toward this value frame by
        // frame.
        realPercentage = progress;
    }

    public int getProgress() {
        return realPercentage;
    }

    public int getTotlePercentage() {
        return totlePercentage;
    }

    /**
     * 设置总进度
     */
    public void setTotlePercentage(int totlePercentage) {
        // Must not be zero, because doDraw divides by totlePercentage * 10.
        this.totlePercentage = totlePercentage;
    }

    protected void doDraw(Canvas canvas) {
        canvas.scale(scale, scale);
        // The surface is translucent, so the previous frame is erased to full transparency before
        // drawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.setDrawFilter(paint);
        canFloat = true;// 定义能否上下浮动
        // 如果有缓存则慢慢显示出来 设置成每进度一格
        if (percentage < realPercentage * 10) {
            percentage++;
            canFloat = false;// 不能浮动
        }
        int progressWidth = progress.getWidth();
        int progressHeight = progress.getHeight();
        // Multiplying before dividing keeps precision: with a width of 400, percentage 250 and a
        // total of 100, the length is 250*400/1000 = 100.
        int progressLength = percentage * progressWidth
                / (totlePercentage * 10);
        // The bar is centred on the background, which is drawn at offset (35, 60).
        clipRect.left = (bg.getWidth() - progressWidth) / 2 + 35;
        clipRect.top = (bg.getHeight() - progressHeight) / 2 + 60;
        clipRect.right = clipRect.left + progressLength;
        clipRect.bottom = clipRect.top + progressHeight;
        // save and restore limit the clip to the fill bitmap; the background is drawn afterwards,
        // on top of it.
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawBitmap(progress, clipRect.left, clipRect.top, null);
        canvas.restore();
        canvas.drawBitmap(bg, 35, 60, null);
        // 绘制闪电
        changeLightningIndex();
        // Each lightning frame is centred vertically on the background and placed 10 units outside
        // the full bar width, not the filled part.
        int lightningStartY = (bg.getHeight() - lightningsLeft[0].getHeight())
                / 2 + 60;
        canvas.drawBitmap(lightningsLeft[lightningIndex], clipRect.left
                - lightningsLeft[0].getWidth() - 10, lightningStartY, null);
        canvas.drawBitmap(ightningsRight[lightningIndex], clipRect.left
                + progressWidth + 10, lightningStartY, null);

        int bigNumWidth = bigNum[0].getWidth();
        int smallNumWidth = smallNum[0].getWidth();
        int bigNumHeight = bigNum[0].getHeight();
        int smallNumHeight = smallNum[0].getHeight();
        int slashWidth = slash.getWidth();
        int slashHeight = slash.getHeight();
        // The zero-width split breaks the number into single characters: "50" becomes ["5", "0"],
        // and each one indexes a digit bitmap.
        String[] progressSplits = (realPercentage + "").split("(?!^)");
        String[] totleProgressSplits = (totlePercentage + "").split("(?!^)");
        int totleSmallNumWidth = totleProgressSplits.length
                * smallNumWidth;
        int totleBigNumWidth = progressSplits.length * bigNumWidth;
        int totleTextWidth = slashWidth + totleSmallNumWidth + totleBigNumWidth;
        // The value, slash and total together are centred horizontally over the bar.
        int textStartX = clipRect.left
                + (progress.getWidth() - totleTextWidth) / 2;
        int textStartY = clipRect.top
                + (progress.getHeight() - bigNum[0].getHeight()) / 2;
        for (int i = 0; i < progressSplits.length; i++)
            canvas.drawBitmap(bigNum[Integer.valueOf(progressSplits[i])],
                    textStartX + i * bigNumWidth, textStartY, null);
        // The slash and the small digits are bottom-aligned with the big digits.
        canvas.drawBitmap(slash, textStartX + totleBigNumWidth, textStartY
                + bigNumHeight - slashHeight, null);
        for (int i = 0; i < totleProgressSplits.length; i++)
            canvas.drawBitmap(
                    smallNum[Integer.valueOf(totleProgressSplits[i])],
                    textStartX + totleBigNumWidth + slashWidth
                            + i * smallNumWidth, textStartY + bigNumHeight
                            - smallNumHeight, null);

        if (canFloat) {
            // At 9 degrees per frame one bob takes 40 frames; sin plus 1, times 5, keeps
            // floatHeight between 0 and 10.
            superManFloat += 9;
            floatHeight = (int) ((Math.sin(superManFloat * Math.PI / 180) + 1) * 5);
        }
        int superManLength = superMan[0].getWidth();
        // The figure sits at the fill length plus a fixed 140, shifted left by two thirds of its
        // width so it overlaps the fill edge.
        int superManStartX = progressLength + 140 - superManLength * 2 / 3;
        // Taking the modulo before the post-increment keeps the index in 0..15.
        superManIndex %= 16;
        canvas.drawBitmap(superMan[superManIndex++], superManStartX,
                floatHeight - 30, null);
    }

    /**
     * 切换闪电帧序号
     */
    private void changeLightningIndex() {
        // The index ping-pongs 0,1,2,1,0,1,…; lightningIndexIncrease remembers the direction to
        // take when passing through 1.
        switch (lightningIndex) {
        case 0:
            lightningIndex++;
            lightningIndexIncrease = true;
            break;
        case 1:
            if (lightningIndexIncrease)
                lightningIndex++;
            else
                lightningIndex--;
            break;
        case 2:
            lightningIndex--;
            lightningIndexIncrease = false;
            break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new thread, and surfaceDestroyed stops it.
        dt = new DrawThread(this, getHolder());
        dt.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop ends after its current frame; the thread is not joined.
        dt.flag = false;
    }

    class DrawThread extends Thread {
        /**
         * volatile so the UI thread's write in surfaceDestroyed is seen by the loop.
         */
        volatile boolean flag = false;
        private SurfaceHolder surfaceHolder;
        private SuperManProgress father;

        public DrawThread(SuperManProgress father, SurfaceHolder surfaceHolder) {
            this.father = father;
            this.surfaceHolder = surfaceHolder;
            flag = true;
        }

        @Override
        public void run() {
            Canvas canvas;
            while (flag) {
                canvas = null;
                try {
                    // If lockCanvas returns null, doDraw throws on the first canvas call; the
                    // exception is printed and the frame is skipped.
                    canvas = surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        father.doDraw(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A locked canvas is posted even when doDraw failed, so the surface is always
                    // unlocked.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // The pause caps the loop at about 50 frames per second, plus the drawing
                    // time.
                    sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
