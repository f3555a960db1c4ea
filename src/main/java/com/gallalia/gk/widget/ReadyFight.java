/*
 * Plays a short "READY" then "FIGHT" intro animation on a transparent surface drawn over the rest
 * of the window. A background DrawThread, started in surfaceCreated, calls doDraw about every 20
 * ms. Each doDraw first calls changeStatus, which advances one shared set of counters through four
 * phases: letters sliding in, a bounce outward and back, a short hold, and a layered fight
 * sequence. When the fight stage counter reaches 11, the handler hands control back to the view's
 * thread, which calls the finish listener. Bitmaps are decoded once in init and freed by
 * recycleBitmap.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.gallalia.gk.FatherFragmentActivity;

import java.io.IOException;
import java.io.InputStream;

public class ReadyFight extends SurfaceView implements SurfaceHolder.Callback {
	private final int STATUS_READY_COME = 0; // ready出现状态
	private final int STATUS_READY_TRANSLATE = 1; // ready平移状态
	private final int STATUS_READY_TRANSLATE_FINISH = 2; // 平移完成后停留状态
	private final int STATUS_READY_FIGHT = 3; // ready + fight状态
	/**
	 * Values of fightFrameStatus, 0 to 11; each one picks a single layered stage in
	 * drawReadyLight.
	 */
	private final int FIGHT1 = 0;
	private final int FIGHT2 = 1;
	private final int FIGHT3 = 2;
	private final int FIGHT4 = 3;
	private final int FIGHT5 = 4;
	private final int FIGHT6 = 5;
	private final int FIGHT7 = 6;
	private final int FIGHT8 = 7;
	private final int FIGHT9 = 8;
	private final int FIGHT10 = 9;
	private final int FIGHT11 = 10;
	private final int FIGHT12 = 11;
	/**
	 * Turns on anti-aliasing and bitmap filtering for every draw on the canvas, which smooths the
	 * scaled and rotated bitmaps.
	 */
	private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Pause in milliseconds after each frame; with drawing time added, this caps the rate at about
	 * 50 frames per second.
	 */
	private final int SLEEP = 20;
	private int status = STATUS_READY_COME;
	private int screenWidth, screenHeight;
	private int comeOffset = 0; // ready初始出现时偏直线的偏移量
	private int translateOffset = 0; // ready平移偏直线的偏移量
	private int translateFrameIndex = 0; // 平移时第几帧的索引
	/**
	 * Counts hold frames in STATUS_READY_TRANSLATE_FINISH; the fight phase starts once it reaches
	 * 10.
	 */
	private int translateFinishFrameIndex = 0;
	/**
	 * Frames spent in the current fight stage, running 0 to 2, and reset to 0 each time the stage
	 * advances.
	 */
	private int fightFrameIndex = 0;
	/**
	 * Current fight stage. It keeps rising after FIGHT12, and any value past it draws nothing, so
	 * only the cleared transparent surface shows.
	 */
	private int fightFrameStatus = 0;
	private Bitmap readyR, readyE, readyA, readyD, readyY, ready0;
	private Bitmap ready1, ready2, ready3, ready4, ready5, ready6, ready7, ready8, ready9, ready10, ready12, readyFight;
	/**
	 * Widths are cached once in init and used by every letter placement formula.
	 */
	private int readyR_width, readyE_width, readyA_width, readyD_width, readyY_width;
	private Paint paint = new Paint(); // 画笔
	/**
	 * Shared by drawCross and drawScaleBitmapInCenter; each resets it before use, so no transform
	 * carries over between calls.
	 */
	private Matrix matrix = new Matrix();
	private DrawThread dt;
	/**
	 * Created without an explicit Looper, so it is bound to the thread that builds the view.
	 * changeStatus sends from the draw thread, and handleMessage then runs the listener on that
	 * building thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no listener set, the finish message is simply dropped.
			if (listener != null) {
				listener.onfinish();
			}
		}
	};

	public interface OnFinishListener {
		void onfinish();
	}

	private OnFinishListener listener;

	/**
	 * The finish message is sent only once, so a listener set after stage 11 is reached is never
	 * called.
	 */
	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public ReadyFight(Context context) {
		super(context);
		init();
	}

	public ReadyFight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReadyFight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The draw thread is started and stopped from these surface callbacks.
		getHolder().addCallback(this);
		// 使surfaceview透明
		setZOrderOnTop(true);
		// Together with setZOrderOnTop, this composites the surface above the window with
		// per-pixel alpha, so cleared pixels show what lies beneath.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Makes screenWidth the larger value when mOrientation is landscape, and the smaller one
		// otherwise, so the centring maths follows the orientation the activity records.
		if (FatherFragmentActivity.mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (screenWidth < screenHeight) {
				exchangeValue();
			}
		} else {
			if (screenWidth > screenHeight) {
				exchangeValue();
			}
		}

		AssetManager am = getContext().getAssets();
		try {
			readyR = decodeAsset(am, "animation/readyfight/rkgk_ready_r.png");
			readyE = decodeAsset(am, "animation/readyfight/rkgk_ready_e.png");
			readyA = decodeAsset(am, "animation/readyfight/rkgk_ready_a.png");
			readyD = decodeAsset(am, "animation/readyfight/rkgk_ready_d.png");
			readyY = decodeAsset(am, "animation/readyfight/rkgk_ready_y.png");
			ready0 = decodeAsset(am, "animation/readyfight/rkgk_ready_0.png");
			ready1 = decodeAsset(am, "animation/readyfight/rkgk_ready_1.png");
			ready2 = decodeAsset(am, "animation/readyfight/rkgk_ready_2.png");
			ready3 = decodeAsset(am, "animation/readyfight/rkgk_ready_3.png");
			ready4 = decodeAsset(am, "animation/readyfight/rkgk_ready_4.png");
			ready5 = decodeAsset(am, "animation/readyfight/rkgk_ready_5.png");
			ready6 = decodeAsset(am, "animation/readyfight/rkgk_ready_6.png");
			ready7 = decodeAsset(am, "animation/readyfight/rkgk_ready_7.png");
			ready8 = decodeAsset(am, "animation/readyfight/rkgk_ready_8.png");
			ready9 = decodeAsset(am, "animation/readyfight/rkgk_ready_9.png");
			ready10 = decodeAsset(am, "animation/readyfight/rkgk_ready_10.png");
			ready12 = decodeAsset(am, "animation/readyfight/rkgk_ready_12.png");
			readyFight = decodeAsset(am, "animation/readyfight/rkgk_ready_fight.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		readyR_width = readyR.getWidth();
		readyE_width = readyE.getWidth();
		readyA_width = readyA.getWidth();
		readyD_width = readyD.getWidth();
		readyY_width = readyY.getWidth();
		// Starting gap that puts the left and right letter groups outside the centred word. The
		// word is about 70% of its summed widths because the letters overlap. For example, on a
		// 1280 px width with letters summing to 600 px: 640 − 210 = 430.
		comeOffset = screenWidth / 2 - (int) ((readyR_width + readyE_width + readyA_width + readyD_width + readyY_width) * 0.7) / 2;
	}

	private Bitmap decodeAsset(AssetManager am, String path) throws IOException {
		// The stream is closed in finally even when decoding throws; BitmapFactory returns null
		// for data it cannot decode.
		InputStream in = am.open(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private void exchangeValue() {
		int temp = screenWidth;
		screenWidth = screenHeight;
		screenHeight = temp;
	}

	/**
	 * 个性化绘制
	 * 
	 * @param canvas
	 */
	protected void doDraw(Canvas canvas) {
		
		// The surface buffer keeps the previous frame, so it is wiped with CLEAR each time;
		// otherwise moving letters would leave trails.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.setDrawFilter(paintFilter);
		

		// State is advanced before drawing, so the frame on which a status changes is already
		// drawn in the new status.
		changeStatus();
		switch (status) {
		case STATUS_READY_COME:
			drawReadyCome(canvas);
			break;
		case STATUS_READY_TRANSLATE:
			drawReadyTranslate(canvas);
			break;
		case STATUS_READY_TRANSLATE_FINISH:
			// The hold phase reuses the slide-in layout; comeOffset is 0 by then, so the word sits
			// at its rest position.
			drawReadyCome(canvas);
			break;
		case STATUS_READY_FIGHT:
			drawReadyLight(canvas);
			break;
		}
	}

	/**
	 * 绘制ready即将开始出现
	 * 
	 * @param canvas
	 */
	private void drawReadyCome(Canvas canvas) {
		// R, E and A are placed left of centre and pushed further left by comeOffset, while D, Y
		// and 0 go right of centre and are pushed right. As comeOffset drops to 0, the two halves
		// meet. Bottoms line up on the vertical centre. Note that readyA_width / 2 is integer
		// division done before scaling.
		canvas.drawBitmap(readyR, screenWidth / 2 - comeOffset - (int) ((readyR_width + readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyR.getHeight(), null);
		canvas.drawBitmap(readyE, screenWidth / 2 - comeOffset - (int) ((readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyE.getHeight(), null);
		canvas.drawBitmap(readyA, screenWidth / 2 - comeOffset - (int) (readyA_width / 2 * 0.7), screenHeight / 2 - readyA.getHeight(), null);
		canvas.drawBitmap(readyD, screenWidth / 2 + comeOffset + (int) (readyA_width / 2 * 0.75), screenHeight / 2 - readyD.getHeight(), null);
		// Y's top is placed at 80% of its height above centre, so it hangs 20% of its height below
		// the common baseline.
		canvas.drawBitmap(readyY, screenWidth / 2 + comeOffset + (int) ((readyA_width / 2 + readyD_width) * 0.6), screenHeight / 2 - (int) (readyY.getHeight() * 0.8), null);
		canvas.drawBitmap(ready0, screenWidth / 2 + comeOffset + (int) ((readyA_width / 2 + readyD_width + readyY_width) * 0.65), screenHeight / 2 - ready0.getHeight(), null);
	}

	/**
	 * 绘制ready平移出现
	 * 
	 * @param canvas
	 */
	private void drawReadyTranslate(Canvas canvas) {
		// A fainter copy is drawn 30 px further out first, so it sits behind the main copy and
		// trails it as a ghost.
		paint.setAlpha(120);
		canvas.drawBitmap(readyR, screenWidth / 2 - (translateOffset + 30) - (int) ((readyR_width + readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyR.getHeight(), paint);
		canvas.drawBitmap(readyE, screenWidth / 2 - (translateOffset + 30) - (int) ((readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyE.getHeight(), paint);
		canvas.drawBitmap(readyA, screenWidth / 2 - (translateOffset + 30) - (int) (readyA_width / 2 * 0.7), screenHeight / 2 - readyA.getHeight(), paint);
		canvas.drawBitmap(readyD, screenWidth / 2 + translateOffset + 30 + (int) (readyA_width / 2 * 0.75), screenHeight / 2 - readyD.getHeight(), paint);
		canvas.drawBitmap(readyY, screenWidth / 2 + translateOffset + 30 + (int) ((readyA_width / 2 + readyD_width) * 0.6), screenHeight / 2 - (int) (readyY.getHeight() * 0.8), paint);
		canvas.drawBitmap(ready0, screenWidth / 2 + translateOffset + 30 + (int) ((readyA_width / 2 + readyD_width + readyY_width) * 0.65), screenHeight / 2 - ready0.getHeight(), paint);

		// The paint alpha stays at 190 after this call; drawReadyLight relies on setting it again
		// itself.
		paint.setAlpha(190);
		canvas.drawBitmap(readyR, screenWidth / 2 - translateOffset - (int) ((readyR_width + readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyR.getHeight(), paint);
		canvas.drawBitmap(readyE, screenWidth / 2 - translateOffset - (int) ((readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyE.getHeight(), paint);
		canvas.drawBitmap(readyA, screenWidth / 2 - translateOffset - (int) (readyA_width / 2 * 0.7), screenHeight / 2 - readyA.getHeight(), paint);
		canvas.drawBitmap(readyD, screenWidth / 2 + translateOffset + (int) (readyA_width / 2 * 0.75), screenHeight / 2 - readyD.getHeight(), paint);
		canvas.drawBitmap(readyY, screenWidth / 2 + translateOffset + (int) ((readyA_width / 2 + readyD_width) * 0.6), screenHeight / 2 - (int) (readyY.getHeight() * 0.8), paint);
		canvas.drawBitmap(ready0, screenWidth / 2 + translateOffset + (int) ((readyA_width / 2 + readyD_width + readyY_width) * 0.65), screenHeight / 2 - ready0.getHeight(), paint);
	}

	/**
	 * 绘制ready + fight
	 * 
	 * @param canvas
	 */
	private void drawReadyLight(Canvas canvas) {
		// Each stage layers its bitmaps in order, so later draws cover earlier ones. Everything is
		// centred 50% of readyA's height above the screen middle.
		switch (fightFrameStatus) {
		case FIGHT1:
			canvas.drawBitmap(ready1, screenWidth / 2 - ready1.getWidth() / 2, screenHeight / 2 - ready1.getHeight() / 2 - readyA.getHeight() / 2, null);
			canvas.drawBitmap(ready8, screenWidth / 2 - ready8.getWidth() / 2, screenHeight / 2 - ready8.getHeight() / 2 - readyA.getHeight() / 2, null);
			break;
		case FIGHT2:
			canvas.drawBitmap(ready2, screenWidth / 2 - ready2.getWidth() / 2, screenHeight / 2 - ready2.getHeight() / 2 - readyA.getHeight() / 2, null);
			canvas.drawBitmap(ready10, screenWidth / 2 - ready10.getWidth() / 2, screenHeight / 2 - ready10.getHeight() / 2 - readyA.getHeight() / 2, null);
			break;
		case FIGHT3:
			canvas.drawBitmap(ready4, screenWidth / 2 - ready4.getWidth() / 2, screenHeight / 2 - ready4.getHeight() / 2 - readyA.getHeight() / 2, null);
			drawCross(canvas, 0f);
			drawScaleBitmapInCenter(canvas, ready9, 0.3f);
			drawScaleBitmapInCenter(canvas, readyFight, 1.5f);
			break;
		case FIGHT4:
			canvas.drawBitmap(ready5, screenWidth / 2 - ready5.getWidth() / 2, screenHeight / 2 - ready5.getHeight() / 2 - readyA.getHeight() / 2, null);
			drawCross(canvas, 20f);
			drawScaleBitmapInCenter(canvas, ready9, 0.6f);
			drawScaleBitmapInCenter(canvas, readyFight, 1.0f);
			break;
		case FIGHT5:
			canvas.drawBitmap(ready3, screenWidth / 2 - ready3.getWidth() / 2, screenHeight / 2 - ready3.getHeight() / 2 - readyA.getHeight() / 2, null);
			drawCross(canvas, 40f);
			drawScaleBitmapInCenter(canvas, ready9, 1f);
			drawScaleBitmapInCenter(canvas, readyFight, 0.5f);
			break;
		case FIGHT6:
			canvas.drawBitmap(ready7, screenWidth / 2 - ready7.getWidth() / 2, screenHeight / 2 - ready7.getHeight() / 2 - readyA.getHeight() / 2, null);
			drawScaleBitmapInCenter(canvas, ready9, 0.8f);
			drawScaleBitmapInCenter(canvas, readyFight, 0.6f);
			break;
		case FIGHT7:
			drawScaleBitmapInCenter(canvas, ready6, 1f);
			drawScaleBitmapInCenter(canvas, ready9, 0.4f);
			drawScaleBitmapInCenter(canvas, readyFight, 0.7f);
			break;
		case FIGHT8:
			drawScaleBitmapInCenter(canvas, ready6, 1.3f);
			drawScaleBitmapInCenter(canvas, ready9, 0.2f);
			drawScaleBitmapInCenter(canvas, readyFight, 0.6f);
			break;
		case FIGHT9:
			drawScaleBitmapInCenter(canvas, ready6, 1f);
			drawScaleBitmapInCenter(canvas, readyFight, 0.5f);
			break;
		case FIGHT10:
			drawScaleBitmapInCenter(canvas, ready6, 1.1f);
			drawScaleBitmapInCenter(canvas, readyFight, 0.55f);
			break;
		case FIGHT11:
			drawScaleBitmapInCenter(canvas, ready6, 1f);
			drawScaleBitmapInCenter(canvas, readyFight, 0.5f);
			break;
		case FIGHT12:
			drawScaleBitmapInCenter(canvas, readyFight, 0.5f);
			break;
		}
		// 只有前三个状态显示ready
		if (fightFrameStatus <= FIGHT3) {
			paint.setAlpha(190);
			canvas.drawBitmap(readyR, screenWidth / 2 - (int) ((readyR_width + readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyR.getHeight(), paint);
			canvas.drawBitmap(readyE, screenWidth / 2 - (int) ((readyE_width + readyA_width / 2) * 0.7), screenHeight / 2 - readyE.getHeight(), paint);
			canvas.drawBitmap(readyA, screenWidth / 2 - (int) (readyA_width / 2 * 0.7), screenHeight / 2 - readyA.getHeight(), paint);
			canvas.drawBitmap(readyD, screenWidth / 2 + (int) (readyA_width / 2 * 0.75), screenHeight / 2 - readyD.getHeight(), paint);
			canvas.drawBitmap(readyY, screenWidth / 2 + (int) ((readyA_width / 2 + readyD_width) * 0.6), screenHeight / 2 - (int) (readyY.getHeight() * 0.8), paint);
			canvas.drawBitmap(ready0, screenWidth / 2 + (int) ((readyA_width / 2 + readyD_width + readyY_width) * 0.65), screenHeight / 2 - ready0.getHeight(), paint);
		}
	}

	/**
	 * 绘制光轮
	 * 
	 * @param canvas
	 * @param degrees
	 */
	private void drawCross(Canvas canvas, float degrees) {
		// Moves the origin so ready12's unscaled box is centred, raised by half of readyA's
		// height.
		canvas.translate((screenWidth - ready12.getWidth()) / 2, (screenHeight - ready12.getHeight() - readyA.getHeight()) / 2);
		matrix.reset();
		matrix.setScale(1.5f, 1.5f);
		// Scales by 1.5 about the bitmap centre and then rotates about that same centre, so the
		// image grows and spins in place. Stages FIGHT3 to FIGHT5 pass 0, 20 and 40 degrees.
		matrix.setScale(1.5f, 1.5f, ready12.getWidth() / 2, ready12.getHeight() / 2);
		matrix.postRotate(degrees, ready12.getWidth() / 2, ready12.getHeight() / 2);
		canvas.drawBitmap(ready12, matrix, null);
		// Undoes the translation so later draws are not shifted. Java integer division truncates
		// toward zero, so -(a)/2 equals -(a/2) and the offset is restored exactly.
		canvas.translate(-(screenWidth - ready12.getWidth()) / 2, -(screenHeight - ready12.getHeight() - readyA.getHeight()) / 2);
	}

	/**
	 * 在屏幕中心绘制指定比例的Bitmap
	 * 
	 * @param canvas
	 * @param bitmap
	 * @param scale
	 */
	private void drawScaleBitmapInCenter(Canvas canvas, Bitmap bitmap, float scale) {
		// Centres the scaled bitmap, raised by half of readyA's height. For example, on a 1280×720
		// screen with a 400×200 bitmap at scale 0.5 and readyA 100 px tall, the translation is
		// (540, 260), which centres the image at (640, 310).
		canvas.translate((screenWidth - bitmap.getWidth() * scale) / 2, (screenHeight - bitmap.getHeight() * scale - readyA.getHeight()) / 2);
		matrix.reset();
		matrix.setScale(scale, scale);
		canvas.drawBitmap(bitmap, matrix, null);
		canvas.translate(-(screenWidth - bitmap.getWidth() * scale) / 2, -(screenHeight - bitmap.getHeight() * scale - readyA.getHeight()) / 2);
	}

	/**
	 * 状态变换
	 */
	private void changeStatus() {
		switch (status) {
		case STATUS_READY_COME:
			// With the example start of 430, the 22nd frame reaches −10. That value is clamped to
			// 0 and the phase switches.
			comeOffset -= 20;
			if (comeOffset < 0) {
				comeOffset = 0;
				status = STATUS_READY_TRANSLATE;
			}
			break;
		case STATUS_READY_TRANSLATE:
			translateFrameIndex++;
			// Parabolic bounce: frame indexes 1 to 4 give offsets 7, 10, 7 and 0. Index 5 gives
			// −12, which is clamped to 0 and ends the phase.
			translateOffset = (int) (-2.5 * translateFrameIndex * translateFrameIndex + translateFrameIndex * 10);
			if (translateOffset < 0) {
				translateOffset = 0;
				status = STATUS_READY_TRANSLATE_FINISH;
			}
			break;
		case STATUS_READY_TRANSLATE_FINISH:
			translateFinishFrameIndex++;
			// Holds for 10 frames, about 200 ms plus drawing time.
			if (translateFinishFrameIndex >= 10) {
				status = STATUS_READY_FIGHT;
			}
			break;
		case STATUS_READY_FIGHT:
			fightFrameIndex++;
			// Each fight stage lasts 3 frames before the next stage is drawn.
			if (fightFrameIndex >= 3) {
				fightFrameIndex = 0;
				fightFrameStatus++;
				// The check uses equality and the stage only increases, so the message is sent
				// exactly once; stage FIGHT12 is still drawn afterwards.
				if (fightFrameStatus == 11) {
					handler.sendEmptyMessage(0);
				}
			}
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made each time the surface is created. The animation counters are not
		// reset, so a re-created surface resumes from the current phase.
		dt = new DrawThread(this, getHolder());

		dt.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the loop flag; the thread exits after finishing its current iteration.
		dt.flag = false;
	}

	// 声明一个画图的线程类
	class DrawThread extends Thread {
		private ReadyFight father;
		private SurfaceHolder surfaceHolder;
		/**
		 * Volatile because it is written from the surface callback thread and read by this
		 * thread's loop.
		 */
		volatile boolean flag = false;

		public DrawThread(ReadyFight father, SurfaceHolder surfaceHolder) {
			this.father = father;
			this.surfaceHolder = surfaceHolder;
			this.flag = true;
		}

		public void run() {
			while (flag) {
				Canvas canvas = null;
				try {
					// Passing null locks the whole surface.
					canvas = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						father.doDraw(canvas);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 释放
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}

				try {
					Thread.sleep(SLEEP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Frees pixel memory and nulls the fields. Call this only after the draw thread has stopped,
	 * because doDraw reads every one of these bitmaps on each frame.
	 */
	public void recycleBitmap() {
		readyR.recycle();
		readyE.recycle();
		readyA.recycle();
		readyD.recycle();
		readyY.recycle();
		ready0.recycle();
		ready1.recycle();
		ready2.recycle();
		ready3.recycle();
		ready4.recycle();
		ready5.recycle();
		ready6.recycle();
		ready7.recycle();
		ready8.recycle();
		ready9.recycle();
		ready10.recycle();
		ready12.recycle();
		readyFight.recycle();
		readyR = null;
		readyE = null;
		readyA = null;
		readyD = null;
		readyY = null;
		ready0 = null;
		ready1 = null;
		ready2 = null;
		ready3 = null;
		ready4 = null;
		ready5 = null;
		ready6 = null;
		ready7 = null;
		ready8 = null;
		ready9 = null;
		ready10 = null;
		ready12 = null;
		readyFight = null;
	}
}
