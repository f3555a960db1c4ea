package com.gallalia.gk.defanimation;

import java.util.Vector;

/**
 * Holds the tables and clip pools that make up a sprite's animation data.
 */
public class MSpriteData {

	/**
	 * Indexes of the images used by this sprite.
	 */
	public short[] imageIndexTable;

	/**
	 * Pool of image clip definitions.
	 */
	public short[] imageClipPool;

	/**
	 * Pool of line clip definitions.
	 */
	public int[] lineClipPool;

	/**
	 * Pool of ellipse clip definitions.
	 */
	public int[] ellipseClipPool;

	/**
	 * Pool of rectangle clip definitions.
	 */
	public int[] rectangleClipPool;

	/**
	 * Pool of rounded rectangle clip definitions.
	 */
	public int[] roundedRectangleClipPool;

	/**
	 * Pool of positioner rectangle clips.
	 */
	public short[] positionerRectangleClipPool;

	/**
	 * Details of how to render each frame.
	 */
	public short[] frameTable;

	/**
	 * Animation definitions referring to the frames they play.
	 */
	public short[] animationTable;

	/**
	 * Pool of frames referred to by the animation table.
	 */
	public short[] framePoolTable;

	/**
	 * Indicates if image clips should be organised as singular objects or lumps
	 * of objects.
	 */
	boolean splitImageClips;

	short[] frameTableIndex;

	/**
	 * Starts empty for each instance, unlike the array fields, which start null.
	 */
	Vector imageVector = new Vector<Object>();

	/**
	 * Protected, so only this package or subclasses create instances; every table above stays null
	 * until assigned.
	 */
	protected MSpriteData(boolean aSplitImageClips) {
		splitImageClips = aSplitImageClips;
	}

}
