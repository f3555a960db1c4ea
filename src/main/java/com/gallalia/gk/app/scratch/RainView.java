/*
 * Animates a rain of coin, diamond and other icons falling down the view. The one-argument
 * constructor starts an endless integer animator on the StartRain property, whose setter runs on
 * every tick. Every second call spawns a Coin above the top edge at a random horizontal position,
 * and every call redraws. Each Coin falls through its own animator on its y property and is
 * removed from mCoinsArray when the fall ends, while onDraw paints whatever the list holds.
 */
package com.gallalia.gk.app.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.gallalia.gk.R;

import java.util.ArrayList;
import java.util.Random;

public class RainView extends View {
	private ArrayList<Coin> mCoinsArray = new ArrayList<Coin>();
	
	Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_medal_new_dialog_coin);
	Bitmap mBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_medal_new_dialog_diamond);
	
	Bitmap mBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_medal_new_dialog_exp);
	Bitmap mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_lottery_50);
		
	Paint paint =new Paint();
	
	/**
	 * Only this constructor starts the rain; views built from layout attributes through the other
	 * two stay empty unless setStartRain is called.
	 */
	public RainView(Context context) {
		super(context);
		// The animator reaches setStartRain through the property name; the value 0 to 3 is
		// ignored, and the call itself is the tick. A repeat count of -1 repeats without end.
		ValueAnimator animator = ObjectAnimator.ofInt(this, "StartRain", 0,3);
		animator.setDuration(50000);
		animator.setStartDelay(500);
		animator.setRepeatCount(-1);
		animator.start();
		
	}
	
	public RainView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
	}
	
	public RainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	int count;
	
	public void setStartRain(int type) {
		count++;
		// Spawning only on even calls halves the spawn rate relative to the tick rate.
		if (count%2==0) {
			Random ran =new Random(System.currentTimeMillis());
			// The value 0–99 is used as a percentage of the width: 37 on a 400-pixel-wide view
			// gives x = 148. Y = -100 starts the coin above the visible top.
			float randomX = Math.abs(ran.nextInt())%100;
			addCoin(randomX*getWidth()/100F, -100);
		}
		invalidate();
	}
	
	private void addCoin(float X,float Y) {
		// Coins are removed from the list when their fall ends, so at most 51 are held at once.
		if (mCoinsArray.size()<=50) {
			final Coin coin=new Coin(X, Y);
			
			Random ran =new Random(System.currentTimeMillis());
			int randomType = Math.abs(ran.nextInt())%10;
			// Of the ten values, four pick mBitmap, four mBitmap2, one mBitmap3 and one mBitmap1,
			// giving about 40/40/10/10 percent.
			switch (randomType) {
			case 0:
			case 1:
			case 2:	
			case 6:		
				coin.setBitmap(mBitmap);
				break;
			case 3:
			case 4:
			case 5:
			case 8:
				coin.setBitmap(mBitmap2);
				break;
			case 7:
				coin.setBitmap(mBitmap3);
				break;
			case 9:
				coin.setBitmap(mBitmap1);
				break;
			default:
				break;
			}
			
			float startY = coin.getY();
			// Ending 200 pixels below the bottom lets the icon fall fully out of view before it is
			// removed.
			float endY = getHeight()+200;
			// The "y" property drives Coin.setY, and the accelerating interpolator makes the drop
			// speed up over its two seconds.
			ValueAnimator bounceAnim = ObjectAnimator.ofFloat(coin, "y", startY, endY);
			bounceAnim.setDuration(2000);
			bounceAnim.setInterpolator(new AccelerateInterpolator());
			bounceAnim.start();
			bounceAnim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					mCoinsArray.remove(coin);
					
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
			
			mCoinsArray.add(coin);
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mCoinsArray.size(); i++) {
			Coin coin = mCoinsArray.get(i);
			canvas.drawBitmap(coin.getBitmap(), coin.getX(), coin.getY(), paint);
		}
	}
	
	/**
	 * Holds the position and icon of one falling item; the fall animator calls its getY/setY pair.
	 */
	private class Coin{
		float X,Y;
		Bitmap mBitmap;
		
		public Coin(float x, float y) {
			this.X=x;
			this.Y=y;
		}

		public float getX() {
			return X;
		}

		public void setX(float x) {
			this.X = x;
		}

		public float getY() {
			return Y;
		}

		public void setY(float y) {
			this.Y = y;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.mBitmap = bitmap;
		}
		
		
	}
}
