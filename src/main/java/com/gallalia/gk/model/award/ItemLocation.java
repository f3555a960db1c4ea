package com.gallalia.gk.model.award;

/**
 * Screen position and size of a view, used as start and end points of the award animations.
 */
public class ItemLocation {
	private int left;
	private int top;
	private int width;
	private int height;

	public ItemLocation(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
