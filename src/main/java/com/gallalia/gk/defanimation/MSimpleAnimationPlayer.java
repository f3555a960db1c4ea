package com.gallalia.gk.defanimation;

/**
 * Animation player whose draw position and orientation are held directly in
 * this object.
 */
public class MSimpleAnimationPlayer extends MPlayer {

	/**
	 * Only the start and end notifications change this flag, so it reads false until the first
	 * start.
	 */
	private boolean isPlaying;

	/**
	 * Starts at 0, which is MSprite.ORIENTATION_NONE, until setSpriteOrientation is called.
	 */
	private byte spriteOrientation;

	private int spriteX;

	private int spriteY;

	/**
	 * 
	 * @param spriteData
	 * @param spriteX
	 *            The x location to draw this sprite on the screen.
	 * @param spriteY
	 *            The y location to draw this sprite on the screen.
	 */
	public MSimpleAnimationPlayer(MSpriteData spriteData, int spriteX,
			int spriteY) {
		super(spriteData);
		this.spriteX = spriteX;
		this.spriteY = spriteY;
	}

	public void setSpriteX(int val) {
		spriteX = val;
	}

	public void setSpriteY(int val) {
		spriteY = val;
	}

	@Override
	public void notifyStartOfAnimation() {
		isPlaying = true;
	}

	@Override
	public void notifyEndOfAnimation() {
		isPlaying = false;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setSpriteOrientation(byte orientation) {
		this.spriteOrientation = orientation;
	}

	@Override
	public byte getSpriteOrientation() {
		return spriteOrientation;
	}

	@Override
	public int getSpriteDrawX() {
		return spriteX;
	}

	@Override
	public int getSpriteDrawY() {
		return spriteY;
	}

	@Override
	public void updateSpritePositionBy(int xinc, int yinc) {
		// Moves relative to the current position, so repeated calls add up; int overflow wraps
		// around.
		spriteX += xinc;
		spriteY += yinc;
	}

}
