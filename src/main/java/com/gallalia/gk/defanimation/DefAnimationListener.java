package com.gallalia.gk.defanimation;

/**
 * Notified by AnimationView via its Handler after each completed pass and at the end.
 */
public interface DefAnimationListener {
	
	/**
	 * 动画执行结束后的回调
	 */
	public void onFinish();
	
	/**
	 * 执行一遍动画后的回调
	 */
	public void onRepeatOver();

}
