package com.gallalia.gk.defanimation;

/**
 * A drawable sprite that supplies its draw position and orientation (none,
 * flipped horizontally, vertically or both).
 */
public interface MSprite {

	public final static int ORIENTATION_NONE = 0;

	public final static int ORIENTATION_FLIP_H = 1;

	public final static int ORIENTATION_FLIP_V = 2;

	/**
	 * Equals FLIP_H | FLIP_V (1 | 2 = 3), so each flip is a separate bit.
	 */
	public final static int ORIENTATION_FLIP_BOTH_H_V = 3;

	/**
	 * Moves the sprite position by the given amounts.
	 * 
	 * @param xinc
	 *            the amount of movement on the x coordinate
	 * @param yinc
	 *            the amount of movement on the y coordinate
	 */
	public void updateSpritePosition(int xinc, int yinc);

	public int getSpriteDrawX();

	public int getSpriteDrawY();

	/**
	 * The ORIENTATION_ values 0 to 3 all fit in this byte.
	 */
	public byte getSpriteOrientation();

	public void endOfAnimation();

}
