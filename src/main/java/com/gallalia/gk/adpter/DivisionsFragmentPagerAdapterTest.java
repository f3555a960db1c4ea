/*
 * Feeds a ViewPager four plain TextView pages labelled with their position.
 */
package com.gallalia.gk.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DivisionsFragmentPagerAdapterTest extends PagerAdapter{
    private Context context;
	
	public DivisionsFragmentPagerAdapterTest(Context context){
		this.context = context;
	}
	@Override
	public int getCount() {
		// Page count is fixed at four, whatever the context.
		return 4;
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TextView view = new TextView(context);
		// Ids and tags run 1–4 for positions 0–3.
		view.setId(position + 1);
		view.setTag(position + 1);
		view.setText("welcom to android " + position);
		container.addView(view);
		return view;
		
	}
}
