package com.gallalia.gk.widget.meteor;

/**
 * A meteor's position, its per-tick step (dx, dy) and its travel direction: 0 down-right,
 * 1 down-left, 2 up-right, 3 up-left.
 */
public class Meteor implements Cloneable {

	private int x;
	private int y;
	private int dx;
	private int dy;
	private int direction;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getDx() {
		return dx;
	}

	public int getDy() {
		return dy;
	}

	public int getDirection() {
		return direction;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
