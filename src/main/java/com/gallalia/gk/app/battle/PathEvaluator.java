package com.gallalia.gk.app.battle;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Position between two points of an AnimatorPath: a LINE end is reached in a straight line,
 * a MOVE end is jumped to.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

	@Override
	public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
		if (endValue.mOperation == PathPoint.LINE) {
			return PathPoint.moveTo(startValue.mX + t * (endValue.mX - startValue.mX),
					startValue.mY + t * (endValue.mY - startValue.mY));
		}
		return PathPoint.moveTo(endValue.mX, endValue.mY);
	}
}
