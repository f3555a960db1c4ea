package com.gallalia.gk.defanimation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Plays one animation of an MSpriteData: update() steps the frames by their delays, drawFrame
 * paints the clips of the current frame at the sprite position.
 * Loop offset -1 plays the animation once; n >= 0 restarts it from frame n after the last frame.
 */
public abstract class MPlayer {

	private static final int ELLIPSE = 0x01;
	private static final int ELLIPSE_FILLED = 0x03;
	private static final int LINE = 0x05;
	private static final int RECTANGLE = 0x07;
	private static final int RECTANGLE_FILLED = 0x09;
	private static final int ROUNDED_RECTANGLE = 0x0b;
	private static final int ROUNDED_RECTANGLE_FILLED = 0x0d;

	private MSpriteData data;

	private int animation;
	private int frame;
	private int frameCount;
	private int loopOffset;
	private int delayCount;
	/** Index of the current frame's clip list in frameTableIndex. */
	private int framePoolPointer;

	private boolean over;
	private boolean oneRepeatOver;

	private Paint paint = new Paint();

	public MPlayer(MSpriteData data) {
		this.data = data;
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	public void setAnimation(int id) {
		animation = id;
		frameCount = data.animationTable[(id << 1) + 1] - data.animationTable[id << 1] + 1;
		over = false;
		oneRepeatOver = false;
		setFrame(0);
		notifyStartOfAnimation();
	}

	public int getAnimation() {
		return animation;
	}

	public void setLoopOffset(int loopOffset) {
		this.loopOffset = loopOffset;
	}

	private void setFrame(int frame) {
		this.frame = frame;
		delayCount = 0;
		framePoolPointer = data.frameTable[(data.animationTable[animation << 1] + frame) << 2];
	}

	/**
	 * Moves on by one tick. Each frame stays for its delay in ticks (at least one). Returns true
	 * once the animation has played its last frame and does not loop.
	 */
	public boolean update() {
		oneRepeatOver = false;
		if (over) {
			return true;
		}
		int frameIndex = data.animationTable[animation << 1] + frame;
		if (delayCount < Math.max(data.frameTable[(frameIndex << 2) + 1], 1)) {
			delayCount++;
			return false;
		}
		if (frame >= frameCount - 1) {
			oneRepeatOver = true;
			if (loopOffset < 0) {
				over = true;
				notifyEndOfAnimation();
				return true;
			}
			setFrame(loopOffset);
		} else {
			setFrame(frame + 1);
		}
		frameIndex = data.animationTable[animation << 1] + frame;
		int xInc = data.frameTable[(frameIndex << 2) + 2];
		int yInc = data.frameTable[(frameIndex << 2) + 3];
		byte orientation = getSpriteOrientation();
		updateSpritePositionBy((orientation & MSprite.ORIENTATION_FLIP_H) != 0 ? -xInc : xInc,
				(orientation & MSprite.ORIENTATION_FLIP_V) != 0 ? -yInc : yInc);
		delayCount++;
		return false;
	}

	/**
	 * True when the last update finished a pass through the animation.
	 */
	public boolean isOneRepeatOver() {
		return oneRepeatOver;
	}

	public void drawFrame(Canvas canvas) {
		int index = data.frameTableIndex[framePoolPointer << 1];
		int end = data.frameTableIndex[(framePoolPointer << 1) + 1];
		while (index < end) {
			int clipIndex = data.framePoolTable[index++];
			int x = data.framePoolTable[index++];
			int y = data.framePoolTable[index++];
			int flag = data.framePoolTable[index++] & 0xff;
			drawClip(canvas, x, y, clipIndex, flag);
		}
	}

	private void drawClip(Canvas canvas, int x, int y, int clipIndex, int flag) {
		if ((flag & 0x01) == 0) {
			drawImageClip(canvas, x, y, (flag & 0xf8) >> 3, clipIndex, (flag & 0x07) >> 1);
			return;
		}
		int[] pool;
		int w, h;
		int k;
		switch (flag) {
		case ELLIPSE:
		case ELLIPSE_FILLED:
			pool = data.ellipseClipPool;
			k = clipIndex * 5;
			w = pool[k];
			h = pool[k + 1];
			setPaint(pool[k + 4], flag == ELLIPSE_FILLED);
			// Angles run counter-clockwise in the sprite data and clockwise on a Canvas.
			canvas.drawArc(clipRect(x, y, w, h), -pool[k + 2], -pool[k + 3], flag == ELLIPSE_FILLED, paint);
			break;
		case LINE:
			pool = data.lineClipPool;
			k = clipIndex * 3;
			setPaint(pool[k + 2], false);
			byte orientation = getSpriteOrientation();
			int sx = (orientation & MSprite.ORIENTATION_FLIP_H) != 0 ? -1 : 1;
			int sy = (orientation & MSprite.ORIENTATION_FLIP_V) != 0 ? -1 : 1;
			canvas.drawLine(getSpriteDrawX() + sx * x, getSpriteDrawY() + sy * y,
					getSpriteDrawX() + sx * pool[k], getSpriteDrawY() + sy * pool[k + 1], paint);
			break;
		case RECTANGLE:
		case RECTANGLE_FILLED:
			pool = data.rectangleClipPool;
			k = clipIndex * 3;
			setPaint(pool[k + 2], flag == RECTANGLE_FILLED);
			canvas.drawRect(clipRect(x, y, pool[k], pool[k + 1]), paint);
			break;
		case ROUNDED_RECTANGLE:
		case ROUNDED_RECTANGLE_FILLED:
			pool = data.roundedRectangleClipPool;
			k = clipIndex * 5;
			setPaint(pool[k + 4], flag == ROUNDED_RECTANGLE_FILLED);
			canvas.drawRoundRect(clipRect(x, y, pool[k], pool[k + 1]), pool[k + 2] / 2f, pool[k + 3] / 2f, paint);
			break;
		}
		// Positioner rectangles (0x0f) are not drawn.
	}

	/**
	 * Screen rectangle of a w by h clip at x, y, mirrored about the sprite position by the
	 * sprite orientation.
	 */
	private RectF clipRect(int x, int y, int w, int h) {
		byte orientation = getSpriteOrientation();
		if ((orientation & MSprite.ORIENTATION_FLIP_H) != 0) {
			x = -x - w;
		}
		if ((orientation & MSprite.ORIENTATION_FLIP_V) != 0) {
			y = -y - h;
		}
		float left = x + getSpriteDrawX();
		float top = y + getSpriteDrawY();
		return new RectF(left, top, left + w, top + h);
	}

	private void setPaint(int rgb, boolean filled) {
		paint.setColor(0xff000000 | rgb);
		paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	private void drawImageClip(Canvas canvas, int x, int y, int imageId, int clipIndex, int clipOrientation) {
		int k = clipIndex << 2;
		int clipX = data.imageClipPool[k];
		int clipY = data.imageClipPool[k + 1];
		int clipW = data.imageClipPool[k + 2];
		int clipH = data.imageClipPool[k + 3];
		RectF dst = clipRect(x, y, clipW, clipH);
		// A flip of the clip and a flip of the sprite on the same axis cancel out.
		int flips = clipOrientation ^ getSpriteOrientation();

		Bitmap bitmap;
		Rect src = null;
		if (data.splitImageClips) {
			// Slot 0 is the clip as drawn, slot 1 its horizontal mirror, slot 2 its vertical one.
			Bitmap[] clips = ((Bitmap[][]) data.imageVector.elementAt(imageId))[clipIndex - data.imageIndexTable[imageId]];
			if ((flips == MSprite.ORIENTATION_FLIP_H || flips == MSprite.ORIENTATION_FLIP_V) && clips[flips] != null) {
				bitmap = clips[flips];
				flips = MSprite.ORIENTATION_NONE;
			} else {
				bitmap = clips[0];
			}
		} else {
			bitmap = ((Bitmap[]) data.imageVector.elementAt(imageId))[0];
			src = new Rect(clipX, clipY, clipX + clipW, clipY + clipH);
		}
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (flips == MSprite.ORIENTATION_NONE) {
			canvas.drawBitmap(bitmap, src, dst, paint);
		} else {
			canvas.save();
			canvas.scale((flips & MSprite.ORIENTATION_FLIP_H) != 0 ? -1 : 1,
					(flips & MSprite.ORIENTATION_FLIP_V) != 0 ? -1 : 1, dst.centerX(), dst.centerY());
			canvas.drawBitmap(bitmap, src, dst, paint);
			canvas.restore();
		}
	}

	public abstract void notifyStartOfAnimation();

	public abstract void notifyEndOfAnimation();

	public abstract byte getSpriteOrientation();

	public abstract int getSpriteDrawX();

	public abstract int getSpriteDrawY();

	public abstract void updateSpritePositionBy(int xinc, int yinc);
}
