/*
 * AnimationView variant whose drawing scale comes from FatherFragmentActivity.animScaleRadio
 * instead of the display-width rule.
 */
package com.gallalia.gk.defanimation;

import android.content.Context;
import android.util.AttributeSet;

import com.gallalia.gk.FatherFragmentActivity;

public class AnimationScaleView extends AnimationView {

	public AnimationScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimationScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimationScaleView(Context context,int ix,int iy,int loop,String fp){
		super(context, ix, iy, loop, fp);
	}
	
	/**
	 * Runs after the base load, so the static ratio overwrites the 0.75 or 1.05 chosen from the
	 * display width.
	 */
	protected void loadAnimation(Context context) {
		super.loadAnimation(context);
		super.scale  = FatherFragmentActivity.animScaleRadio;
	}
}
