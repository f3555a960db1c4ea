/*
 * Plays a match-result animation on a transparent surface drawn above the window: a row of status
 * icons sits at the top, a result banner drops in and bounces, then shrinks away, and a star flies
 * along a Bézier curve into the current slot, optionally followed by a returning marker and a
 * pulsing VS badge. Callers must call setProgressInfo before startAnimation, which reads isWin,
 * progressInfo and topStartX. DropThread writes centerStartY and drawScale without locks, and
 * DrawThread calls doDraw every SLEEP milliseconds, which reads them and advances the later phases
 * through boolean flags and the shared scale.
 */
package com.gallalia.gk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.gallalia.gk.R;

import java.util.concurrent.TimeUnit;

public class ComplianceProgress extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Frame interval in milliseconds for both threads; DropThread also uses it as the time unit of
	 * its fall, so one unit of offsetTime is one nominal frame.
	 */
	public static final int SLEEP = 20;
	private OnFinishListener listener;
	
	public ComplianceProgress(Context context) {
		super(context);
		init();
		
	}
	public ComplianceProgress(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
		
	}
	public ComplianceProgress(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
		
	}
	/**
	 * Decodes every bitmap once and caches the display size, so all later geometry is in screen
	 * pixels wherever the view is laid out. The banner starts horizontally centred and fully above
	 * the top edge (y = -height), and itemWidth takes progress[0]'s width for every icon.
	 */
	private void init(){
		getHolder().addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		progress[0] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_1);
		progress[1] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_2);
		progress[2] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_3);
		progress[3] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_4);
		bgLight = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_win_bg);
		vs = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_vs);
		winText[0] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_win_1);
		winText[1] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_win_2);
		winText[2] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_win_3);
		loseText[0] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_lose_1);
		loseText[1] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_lose_2);
		loseText[2] = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_compliance_lose_3);
		WindowManager wm =(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
		screenWidth = wm.getDefaultDisplay().getWidth();  
		screenHeight = wm.getDefaultDisplay().getHeight();  
		itemWidth = progress[0].getWidth();  
		centerStartX = (screenWidth-bgLight.getWidth())/2;
		centerStartY = -bgLight.getHeight();
		
	}
	public void setOnFinishListener(OnFinishListener listener){
		this.listener = listener;
	}
	private int itemWidth, topStartX, centerStartX, centerStartY, screenWidth, screenHeight;
	private int flyStarX, flyStarY;
	private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap[] progress = new Bitmap[4];
	private Bitmap bgLight, vs, flyStar;
	private Bitmap[] winText = new Bitmap[3];
	private Bitmap[] loseText = new Bitmap[3];
	/**
	 * Points at winText or loseText after startAnimation; index 1 is drawn in the middle, 0 to its
	 * left and 2 to its right.
	 */
	private Bitmap[]  resultText = new Bitmap[3];
	private boolean animationStarted = false;
	private Matrix matrix = new Matrix();
	/**
	 * Shared by every phase: it shrinks the banner (1 to 0), is the Bézier parameter and size of
	 * the flying star (0 to 1) and of the returning marker (1 to 0), then is recomputed by
	 * generateVsScale; matrix is reset to it after each change.
	 */
	private float scale = 1.0f;
	/**
	 * Phase flags switched in order: drawScale (set by DropThread), then upFly, downFly and
	 * showVs; centerVisible turns false once the banner has shrunk away.
	 */
	private boolean drawScale = false;
	private boolean upFly = false;
	private boolean downFly = false;
	private boolean showVs = false;
	private boolean centerVisible = true;
	private boolean isWin = false;
	/**
	 * When false, doDraw stops after the star lands: the returning marker and VS badge are never
	 * drawn, though downFly stays set.
	 */
	private boolean goToNext = true;
	private boolean allFinish = false;
	/**
	 * Each value indexes progress[] for its slot; the value 2 marks the slot the star flies to,
	 * and the last element is an extra slot that is never drawn.
	 */
	private int[] progressInfo;
	private DropThread dropThread;
	private Point p1 = new Point();
	private Point p2 = new Point();
	private Point p3 = new Point();
	private Point p4 = new Point();
	public void setGoToNext(boolean goToNext){
		this.goToNext = goToNext;
	}
	public boolean getGoToNext(){
		return this.goToNext;
	}
	private Handler handler = new Handler();
	/**
	 * Copies info into an array one slot longer, appending 2 when the last entry is below 2
	 * (otherwise the extra slot stays 0). Each 2 is then moved one slot left: the value it
	 * displaces sets isWin (1 means win) and its old slot becomes 3. Example: {1,0,1} becomes
	 * {1,0,1,2}, then at i=3 isWin is true and the array is {1,0,2,3}. info must be non-empty and
	 * must not start with 2.
	 */
	public void setProgressInfo(int[] info){
		progressInfo = new int[info.length+1];
		System.arraycopy(info, 0, progressInfo, 0, info.length);
		if(info[info.length-1] < 2){
			progressInfo[info.length] = 2;
		}
		for (int i = 0; i < progressInfo.length; i++) {
			if(progressInfo[i] == 2){
				isWin = progressInfo[i-1]==1;
				progressInfo[i] = 3;
				progressInfo[i-1] = 2;
			}
		}
		// Centres the length-1 drawn icons, leaving out the extra slot; e.g. screen 1080, icon
		// 100, length 4 gives (1080-300)/2 = 390.
		topStartX = (screenWidth-(itemWidth)*(progressInfo.length-1))/2;
		
		
	}
	/**
	 * Picks the banner text and the star bitmap (progress[1] for a win, progress[0] for a loss)
	 * from isWin, centres the star on screen as the curve's start, then starts the drop. Each call
	 * starts another DropThread without stopping an earlier one.
	 */
	public void startAnimation(){
		resultText = isWin?winText:loseText;
		flyStar= isWin? progress[1]: progress[0];
		flyStarX = (screenWidth-flyStar.getWidth())/2;
		flyStarY = (screenHeight-flyStar.getHeight())/2;
		generateBezierPoint();
		animationStarted = true;
		dropThread = new DropThread();
		dropThread.start();
	}
	/**
	 * Frame countdown before the returning marker and again before the VS badge; the
	 * post-decrement test keepTimes-- < 0 lets it through only after 31 frames.
	 */
	private int keepTimes = 30;
	/**
	 * Parameter t of the VS pulse, scale = 1 - t²/2, stepped by 0.1 from -1.4 to 1: scale runs
	 * from 0.02 up to 1 at t=0 and down to 0.5, where it holds for about vsShowTime frames.
	 */
	private float vsScaleTime = -1.4f;
	private int vsShowTime = 20;
	/**
	 * Simulates the banner falling and bouncing: y = startY + v0·t + G·t²/2 with t in SLEEP-length
	 * units. Each landing clamps to destY, restarts the clock there and relaunches upward at
	 * two-thirds of the impact speed; once the impact speed is 0.5 or less the loop ends and sets
	 * drawScale so doDraw starts shrinking the banner. Its fields are set at construction, so
	 * every new instance restarts from above the screen.
	 */
	private class DropThread extends Thread{
		private float v0 = 0;
		private float vt = 0;
		private float G = 0.98f;
		volatile boolean flag = true;
		private long beginTime = System.currentTimeMillis();
		private int startY = -bgLight.getHeight();
		/**
		 * Landing height that puts the banner's bottom edge at the vertical centre of the screen.
		 */
		private int destY = screenHeight/2-bgLight.getHeight();
			
		public DropThread(){
		}
		@Override
		public void run() {
			while(flag){
				// Time since the last launch in frames; e.g. 100 ms gives t = 5 and a first-drop
				// distance of 0.98·25/2 ≈ 12 px.
				float offsetTime = ((float)(System.currentTimeMillis()-beginTime))/SLEEP;
				vt = v0+G*offsetTime;
				centerStartY = startY +(int) ((v0*offsetTime+G*offsetTime*offsetTime/2));
				if(centerStartY >= destY){
					centerStartY = destY;
					startY = destY;
					beginTime = System.currentTimeMillis();
					// A launch and the next landing are symmetric, so each impact speed is about
					// two-thirds of the last, e.g. 30, 20, 13.3, and the loop ends after a few
					// bounces.
					v0 = -vt*2/3;
					if(vt <= 0.5){
						flag = false;
						drawScale = true;
					}
				}
				try {
					TimeUnit.MILLISECONDS.sleep(SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Builds the cubic Bézier from p1, the star's centred start, to p4, the top-left of the first
	 * slot holding 2 (the last slot if none does). p2 lies halfway between the start and the slot
	 * at index length-2, at height (flyStarY+30)/2, and p3 halfway between p1 and p2 horizontally
	 * and between p1 and p4 vertically. It is rerun after the star lands, once the 2 has advanced,
	 * so the returning marker's path ends at the new slot.
	 */
	private void generateBezierPoint(){
		p1.set(flyStarX, flyStarY);
		boolean p4Seted= false;
		for (int i = 0; i < progressInfo.length; i++) {
			// p4 is overwritten on each pass until the slot holding 2 is reached, that slot
			// included.
			if(!p4Seted){
				p4.set(topStartX+(itemWidth)*i, 10);
			}
			if(progressInfo[i]==2){
				p4Seted = true;
			}
			if(i==progressInfo.length-2){
				p2.set((topStartX+(itemWidth)*i+flyStarX)/2, (flyStarY+30)/2
						);
			}
		}
		p3.set((p2.x+p1.x)/2, (p1.y+p4.y)/2);
	}
	/**
	 * Runs on DrawThread each frame: clears the surface, draws the icon row, then advances
	 * whichever phases are active. Each phase moves scale by a fixed step per frame, so its speed
	 * follows the frame rate, not elapsed time. Every canvas.translate is undone by its opposite
	 * before the next drawing, so each drawing starts from the origin.
	 */
	protected void doDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.setDrawFilter(paintFilter);
		if(progressInfo != null){
			for (int i = 0; i < progressInfo.length-1; i++) {
				canvas.drawBitmap(progress[progressInfo[i]], topStartX+(itemWidth)*i, 10, null);
			}
			if(animationStarted){
				if(drawScale){
					// About 20 steps of 0.05 shrink the banner to nothing; then the star's flight
					// begins and the banner is no longer drawn.
					scale -= 0.05;
					if(scale <= 0){
						scale = 0;
						upFly = true;
						drawScale = false;
						centerVisible = false;
					}
					matrix.setScale(scale, scale);
				}
				if(centerVisible){
					// The offsets keep the banner's horizontal centre and bottom edge fixed while
					// the matrix shrinks it.
					canvas.translate(centerStartX + bgLight.getWidth()*(1-scale)/2, 
							centerStartY + bgLight.getHeight()*(1-scale));
					canvas.drawBitmap(bgLight, matrix, null);
					// resultText[1] is centred with its bottom at 90% of the banner height; [0]
					// sits to its left and [2] to its right, both bottom-aligned with the banner,
					// and every offset is multiplied by scale so the group shrinks together.
					canvas.translate((bgLight.getWidth()-resultText[1].getWidth())*scale / 2,
							(bgLight.getHeight()*0.9f-resultText[1].getHeight())*scale);
					canvas.drawBitmap(resultText[1], matrix, null);
					canvas.translate(-(bgLight.getWidth()-resultText[1].getWidth())*scale / 2,
							-(bgLight.getHeight()*0.9f-resultText[1].getHeight())*scale);
					canvas.translate((bgLight.getWidth()/2-resultText[0].getWidth()-resultText[1].getWidth()/2) * scale,
							(bgLight.getHeight()-resultText[0].getHeight())*scale);
					canvas.drawBitmap(resultText[0], matrix, null);
					canvas.translate(-(bgLight.getWidth()/2-resultText[0].getWidth()-resultText[1].getWidth()/2) * scale,
							-(bgLight.getHeight()-resultText[0].getHeight())*scale);
					canvas.translate((bgLight.getWidth()/2+resultText[1].getWidth()/2) * scale,
							(bgLight.getHeight()-resultText[2].getHeight())*scale);
					canvas.drawBitmap(resultText[2], matrix, null);
					canvas.translate(-(bgLight.getWidth()/2+resultText[1].getWidth()/2) * scale,
							-(bgLight.getHeight()-resultText[2].getHeight())*scale);
					canvas.translate(-(centerStartX + bgLight.getWidth()*(1-scale)/2), 
							-(centerStartY + bgLight.getHeight()*(1-scale)));
				}
				if(upFly){
					// scale is the Bézier parameter, so the star travels from screen centre (0) to
					// the target slot (1) while growing; the (1-scale)/2 offsets keep it centred
					// in the full-size box at the curve point.
					int x = calcBezier(scale, p1.x, p2.x, p3.x, p4.x), y = calcBezier(scale, p1.y, p2.y, p3.y, p4.y);
					canvas.translate((x + flyStar.getWidth()*(1-scale) / 2), 
							(y + flyStar.getHeight()*(1-scale) / 2));
					canvas.drawBitmap(flyStar, matrix, null);
					canvas.translate(-(x + flyStar.getWidth()*(1-scale) / 2), 
							-(y + flyStar.getHeight()*(1-scale) / 2));
					// 25 steps of 0.04 complete the flight.
					scale += 0.04f;
					if(scale >=1 ){
						scale = 1;
						upFly = false;
						downFly = true;
						// Landing: the marked slot takes the result (1 win, 0 loss) and the slot
						// after it becomes the new 2, which relies on setProgressInfo leaving a
						// slot after each 2.
						for (int i = 0; i < progressInfo.length; i++) {
							if(progressInfo[i] == 2){
								progressInfo[i] = isWin?1:0;
								progressInfo[i+1] = 2;
								break;
							}
						}
						generateBezierPoint();
						// Posted through handler so the listener runs on the thread that created
						// the view, not on DrawThread.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null){
									listener.onFinish(false);
								}
							}
						});
					}
					matrix.setScale(scale, scale);
				}
				if(goToNext){
					// Runs the new curve in reverse: scale falls from 1, so progress[2] leaves the
					// newly marked slot and shrinks toward screen centre.
					if(downFly && keepTimes-- < 0){
						int x = calcBezier(scale, p1.x, p2.x, p3.x, p4.x), y = calcBezier(scale, p1.y, p2.y, p3.y, p4.y);
						canvas.translate((x + progress[2].getWidth()*(1-scale) / 2), 
								(y + progress[2].getHeight()*(1-scale) / 2));
						canvas.drawBitmap(progress[2], matrix, null);
						canvas.translate(-(x + progress[2].getWidth()*(1-scale) / 2), 
								-(y + progress[2].getHeight()*(1-scale) / 2));
						scale -= 0.04f;
						if(scale <= 0){
							scale = 0;
							downFly = false;
							showVs = true;
							// Re-arms the countdown so the VS badge waits another 31 frames.
							keepTimes = 30;
						}
						matrix.setScale(scale, scale);
					}
					if(showVs && keepTimes-- < 0){
						// The badge is centred on screen and scaled about its own centre.
						generateVsScale();
						canvas.translate(((screenWidth - vs.getWidth())/2+vs.getWidth()*(1-scale)/2), 
								((screenHeight - vs.getHeight())/2+vs.getHeight()*(1-scale)/2));
						canvas.drawBitmap(vs, matrix, null);
						canvas.translate(-((screenWidth - vs.getWidth())/2+vs.getWidth()*(1-scale)/2), 
								-((screenHeight - vs.getHeight())/2+vs.getHeight()*(1-scale)/2));
					}
				}
			}
		}
		
		
	}
	/**
	 * One coordinate of the cubic Bézier B(t) = (1-t)³P0 + 3(1-t)²tP1 + 3(1-t)t²P2 + t³P3, rounded
	 * to int; e.g. t = 0.5 gives (P0 + 3P1 + 3P2 + P3)/8.
	 */
	private int calcBezier(float interpolatedTime, int start, int control1, int control2, int end){
		return (int) Math.round(start*Math.pow((1-interpolatedTime), 3)
				+ 3*control1*Math.pow((1-interpolatedTime), 2)*interpolatedTime + 
				3*control2*Math.pow(interpolatedTime,2)*(1-interpolatedTime)+
					 end*Math.pow(interpolatedTime,3));
	}
	/**
	 * Advances the VS pulse one frame. Once t clamps at 1 the badge holds at half size until
	 * vsShowTime runs out, and onFinish(true) is posted on the first such frame only, guarded by
	 * allFinish.
	 */
	private void generateVsScale(){
		scale = -vsScaleTime*vsScaleTime/2+1;
		matrix.setScale(scale, scale);
		vsScaleTime += 0.1;
		if(vsScaleTime >= 1){
			vsScaleTime = 1;
			if(vsShowTime-- <= 0){
				showVs = false;
			}
			if(!allFinish && listener != null){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onFinish(true);
					}
				});
				allFinish = true;
			}
			
		}
	}
	
	/**
	 * Size changes are ignored; all geometry comes from the display size read in init.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
			int arg3) {
		
	}

	private ComplianceProgress.DrawThread dt; //声明绘制线程对象
	/**
	 * Starts a fresh DrawThread each time the surface is created. If surfaceDestroyed stopped the
	 * drop before the banner settled (flag cleared, drawScale not yet set, banner still shown),
	 * the drop restarts from above the screen.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		dt = new ComplianceProgress.DrawThread(getHolder()); //创建绘制线程
        dt.start(); //启动线程
		if(dropThread != null && !dropThread.flag && !drawScale && centerVisible){
			dropThread = new DropThread();
			dropThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Ends both loops, and waits for the draw thread to exit after its current frame.
		dt.flag = false;
		if(dropThread!=null){
			dropThread.flag = false;
		}
		try {
			// DropThread is not joined; it ends at its next loop check, at most one SLEEP later.
			dt.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Render loop: locks the whole surface, draws one frame under the holder's lock, posts it,
	 * then sleeps SLEEP ms, giving at most about 50 frames per second. Exceptions from locking or
	 * drawing are printed and the loop goes on; the finally block posts only a canvas that was
	 * actually locked.
	 */
	private class DrawThread extends Thread{
		private SurfaceHolder surfaceHolder;
		volatile boolean flag = false;

		public DrawThread(SurfaceHolder surfaceHolder) {
			this.surfaceHolder = surfaceHolder;
			this.flag = true;
		}
		@Override
		public void run() {
			while(flag){
				Canvas canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						doDraw(canvas);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(canvas!=null){
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				try {
					sleep(SLEEP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
				
				
	}
	
	/**
	 * isAllFinished is false when the star lands in its slot and true once the VS pulse completes;
	 * the latter never fires while goToNext stays false.
	 */
	public interface OnFinishListener{
		void onFinish(boolean isAllFinished);
	}
}
