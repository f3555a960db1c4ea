package com.gallalia.gk.widget.meteor;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A background star: the shape to draw, where to draw it, and its paint.
 */
public class Star {

	private float x;
	private float y;
	private Drawable shape;
	private Paint paint;

	public Star(Drawable shape) {
		this.shape = shape;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public Drawable getShape() {
		return shape;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
