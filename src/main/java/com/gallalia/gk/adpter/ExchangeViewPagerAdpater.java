package com.gallalia.gk.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages of the ingot exchange pager, three items to a page: the same paging as the hall's.
 */
public class ExchangeViewPagerAdpater extends DivisionsFragmentPagerAdapter {

	public ExchangeViewPagerAdpater(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
