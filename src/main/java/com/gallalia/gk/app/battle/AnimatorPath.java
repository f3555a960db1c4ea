package com.gallalia.gk.app.battle;

import com.nineoldandroids.view.animation.AnimatorProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Points a view travels through; animate with
 * ObjectAnimator.ofObject(path, "Loc", new PathEvaluator(), path.getPoints().toArray()),
 * which moves the view by setting its proxy's translation.
 */
public class AnimatorPath {

	private ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();
	private AnimatorProxy mAnimatorProxy;

	public void setAnimatorProxy(AnimatorProxy animatorProxy) {
		mAnimatorProxy = animatorProxy;
	}

	public void moveTo(float x, float y) {
		mPoints.add(PathPoint.moveTo(x, y));
	}

	public void lineTo(float x, float y) {
		mPoints.add(PathPoint.lineTo(x, y));
	}

	public Collection<PathPoint> getPoints() {
		return mPoints;
	}

	/**
	 * Setter of the "Loc" property.
	 */
	public void setLoc(PathPoint point) {
		mAnimatorProxy.setTranslationX(point.mX);
		mAnimatorProxy.setTranslationY(point.mY);
	}

	/**
	 * Empties the proxy cache that AnimatorProxy.wrap fills; the library keeps it private.
	 */
	public static void clearProxies() {
		try {
			Field field = AnimatorProxy.class.getDeclaredField("PROXIES");
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
