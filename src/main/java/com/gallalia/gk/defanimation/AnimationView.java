/*
 * Custom View that plays a sprite animation file through MSimpleAnimationPlayer. Each constructor
 * stores position, loop count and file path, then calls loadAnimation to build the player and pick
 * a scale. onDraw advances one frame per pass, scales the canvas and calls invalidate until the
 * player reports it is over. It then posts finish and repeat notifications to the listener on a
 * Handler. Bitmaps are collected through addBitmapCach so recycleBitmap can release them.
 */
package com.gallalia.gk.defanimation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.gallalia.gk.R;

import java.util.ArrayList;

/**
 * <pre>
 * AnimationView
 * 可以显示.midp动画文件的view
 * </pre>
 */
public class AnimationView extends View {

	/**
	 * Created with the View, so posted listener callbacks run on that thread's looper after onDraw
	 * returns.
	 */
	private Handler handler = new Handler();
	private MSimpleAnimationPlayer animationPlayer;
	private DefAnimationListener listener;

	private String animationFilePath = "";

	private int loop;

	private int animationX, animationY;

	/**
	 * @param context
	 * @param ix
	 *            x像素
	 * @param iy
	 *            y像素
	 * @param loop
	 *            循环次数 >0：指定循环次数 =-1 ：永久循环
	 * @param animationFilePath
	 *            animation文件路径
	 */
	public AnimationView(Context context, int ix, int iy, int loop,
			String animationFilePath) {
		super(context);
		this.animationX = ix;
		this.animationY = iy;
		this.loop = loop;
		this.animationFilePath = animationFilePath;
		loadAnimation(context);
	}
	
	/**
	 * Filled through addBitmapCach and emptied only by recycleBitmap.
	 */
	private ArrayList<Bitmap[]> cachBitmap = new ArrayList<Bitmap[]>();
	

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.animationView);

		// Index 0 feeds x, 1 y, 2 the file path and 3 the loop count; x and y default to 0.
		this.animationX = typedArray.getInteger(0, 0);

		this.animationY = typedArray.getInteger(1, 0);

		this.loop = typedArray.getInteger(3, -1);

		this.animationFilePath = typedArray.getString(2);
		typedArray.recycle();
		loadAnimation(context);
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.animationView);

		// Loop is read from the XML and defaults to -1.
		this.animationX = typedArray.getInteger(0, 0);

		this.animationY = typedArray.getInteger(1, 0);

		this.loop = typedArray.getInteger(3, -1);

		this.animationFilePath = typedArray.getString(2);
		typedArray.recycle();
		loadAnimation(context);
	}

	/**
	 * A load failure is only printed. animationPlayer then stays null, so onDraw draws nothing,
	 * and setLoop and setAnimationId skip the player.
	 */
	protected void loadAnimation(Context context) {
		ResourceLoader resourceLoader = ResourceLoader.getInstance();
		// 紧张内存播放需要的图片
		try {
			MSpriteData data = MSpriteLoader.loadMSprite(this, context,
					animationFilePath, true, resourceLoader);
			animationPlayer = new MSimpleAnimationPlayer(data, animationX, animationY);
			animationPlayer.setLoopOffset(loop);
			animationPlayer.setAnimation(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Width below 1000 px gives scale 0.75, anything wider gives 1.05. For example, a 720 px
		// display draws at 0.75.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display.getWidth() < 1000) {
			scale = 0.75F;
		} else {
			scale = 1.05F;
		}
	}

	protected float scale = 1f;
	/**
	 * Multiplies the current scale rather than replacing it, so setScale(2) on 0.75 gives 1.5 and
	 * a second call gives 3.0. It does not invalidate.
	 */
	public void setScale(float scale){
		this.scale *= scale;
	}

	/**
	 * 添加图片缓存
	 * 
	 * @param bmp
	 */
	protected void addBitmapCach(Bitmap[] bmp) {
		cachBitmap.add(bmp);
	}

	public DefAnimationListener getAnimationListener() {
		return listener;
	}

	public void setAnimationListener(DefAnimationListener l) {
		this.listener = l;
	}

	public int getAnimationX() {
		return animationX;
	}

	public void setAnimationX(int animationX) {
		this.animationX = animationX;
	}

	public int getAnimationY() {
		return animationY;
	}

	public void setAnimationY(int animationY) {
		this.animationY = animationY;
	}

	public int getLoop() {
		return loop;
	}

	public void setLoop(int loop) {
		this.loop = loop;
		if (animationPlayer != null) {
			animationPlayer.setLoopOffset(loop);
		}
	}

	public void setAnimationId(int id) {
		if (animationPlayer != null) {
			animationPlayer.setAnimation(id);
		}
		// Redraws even when no player is loaded.
		invalidate();
	}

	/**
	 * Requires a loaded player; animationPlayer is null after a failed load.
	 */
	public int getAnimationId() {
		return animationPlayer.getAnimation();
	}

	public String getAnimationFilePath() {
		return animationFilePath;
	}

	public void setAnimationFilePath(String filePath) {
		// Only a new non-null path recycles the cached bitmaps and drops the player. With the same
		// or a null path the old player is kept while a new load is tried, and a failed load
		// leaves it in place. No redraw is requested here.
		if(filePath != null && !filePath.equals(animationFilePath)){
			recycleBitmap();
			animationPlayer = null;
		}
		
		this.animationFilePath = filePath;
		
		ResourceLoader resourceLoader = ResourceLoader.getInstance();
		// 紧张内存播放需要的图片
		try {
			MSpriteData data = MSpriteLoader.loadMSprite(this, getContext(),
					animationFilePath, true, resourceLoader);
			animationPlayer = new MSimpleAnimationPlayer(data, animationX, animationY);
			animationPlayer.setLoopOffset(loop);
			animationPlayer.setAnimation(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (animationPlayer != null) {
			
			// The position is divided by scale because the canvas is scaled afterwards. For
			// example, x=300 with scale 0.75 sets sprite x 400, which lands at 300 on screen.
			animationPlayer.setSpriteX((int) (animationX / scale));
			animationPlayer.setSpriteY((int) (animationY / scale));
			
			// When update returns true, finish is posted and no further redraw is requested.
			// Otherwise invalidate schedules the next frame.
			boolean over = animationPlayer.update();
			boolean isOneRepeatOver = animationPlayer.isOneRepeatOver();
			canvas.scale(scale, scale);
			try {
				animationPlayer.drawFrame(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Posting instead of calling directly keeps listener code out of the drawing pass.
			if (isOneRepeatOver && listener != null) {
				handler.post(oneRepeatOver);
			}
			if (over) {
				if (listener != null) {
					handler.post(finish);
				}
			} else {
				invalidate();
			}
		}
	}

	private Runnable finish = new Runnable() {
		@Override
		public void run() {
			listener.onFinish();
		}

	};

	private Runnable oneRepeatOver = new Runnable() {
		@Override
		public void run() {
			listener.onRepeatOver();
		}
	};

	/**
	 * 消毁图片
	 */
	public void recycleBitmap() {
		// Recycles every non-null, unrecycled bitmap and clears its slot, then empties the cache
		// and requests garbage collection.
		for (Bitmap[] bmp : cachBitmap) {
			for(int i = 0; i < bmp.length; i ++){
				if (bmp[i] != null && !bmp[i].isRecycled()){
					bmp[i].recycle();
					bmp[i] = null;
				}
			}
		};
		cachBitmap.clear();
		System.gc();
	}
}
