package com.gallalia.gk.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gallalia.gk.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the hall's game or match pager, three entries to a page; the indicator shows one dot per page.
 * A new adapter starts with no pages of its own, so the fragments passed in are the ones shown
 * even when the same pager showed other pages before.
 */
public class DivisionsFragmentPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public DivisionsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.rkgk_match_indicator_selector;
	}
}
