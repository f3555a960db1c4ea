package com.gallalia.gk.app.battle;

/**
 * A point of an AnimatorPath: where the path moves to, and whether it jumps there (MOVE) or
 * travels there in a straight line (LINE).
 */
public class PathPoint {

	public static final int MOVE = 0;
	public static final int LINE = 1;

	float mX, mY;
	int mOperation;

	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint lineTo(float x, float y) {
		return new PathPoint(LINE, x, y);
	}
}
