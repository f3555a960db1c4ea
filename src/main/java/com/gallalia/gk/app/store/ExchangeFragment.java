/*
 * Full-screen dialog fragment that pages through ingot exchange rewards and keeps the coin and
 * ingot balances current. onActivityCreated fetches the reward list through StoreModule and, on
 * success, builds one child page fragment per started group of three rewards. Balance changes
 * arrive through the NotificationCenter observer, which is registered in onCreate and removed in
 * onDestroyView.
 */
package com.gallalia.gk.app.store;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.adpter.ExchangeViewPagerAdpater;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.store.IngotExchange;
import com.gallalia.gk.model.store.IngotExchangeHistroy;
import com.gallalia.gk.model.store.IngotExchangeList;
import com.gallalia.gk.tools.GKTools;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ExchangeFragment extends DialogFragment implements Observer{
	/**
	 * Starts empty, so the page count is zero until the server result replaces it.
	 */
	private GacObjectList<IngotExchange> mIngotExchangeList = GacObject.Factory.createList(IngotExchange.class);
	private ViewPager mExchangeViewPager;
	private IconPageIndicator mExchangeIndicator;
	private GacObjectList<IngotExchangeHistroy> mIngotChangeHistoryList = GacObject.Factory.createList(IngotExchangeHistroy.class);
	private ViewPager mExchangeHistroyViewPager;
	private IconPageIndicator mExchangeHistroyIndicator;
    private TextView mBcoinTV;
    private TextView mIngotTV;

	/**
	 * Takes no arguments, and the instance carries no argument bundle.
	 */
	public static ExchangeFragment newInstance() {
		ExchangeFragment ingotExchangeFragment = new ExchangeFragment();
		return ingotExchangeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Paired with deleteObserver in onDestroyView.
		NotificationCenter.defaultCenter().addObserver(this);//生命周期
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_exchange_layout, container,false);
		mExchangeViewPager = (ViewPager)view.findViewById(R.id.exchange_data_vPager);
		mExchangeIndicator = (IconPageIndicator)view.findViewById(R.id.exchange_data_indicator);
		mExchangeHistroyIndicator = (IconPageIndicator)view.findViewById(R.id.exchange_data_indicator);
		mBcoinTV = (TextView)view.findViewById(R.id.bcoin_tv);
		mIngotTV = (TextView)view.findViewById(R.id.ingot_tv);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On success with a null reward list the callback returns early, keeping the current list
		// and leaving the pager without an adapter.
		StoreModule.getIngotExhangeListInfo(new DefaultHttpRequestCallback<IngotExchangeList>() {

			@Override
			public void onSuccess(IngotExchangeList result) {
				if (result.getRewardList() == null) {
					return;
				}
				mIngotExchangeList = result.getRewardList();
				initExchangeViewPager();
			}
		});
	}
	
	private void initExchangeViewPager() {
		// Pages are the reward count divided by three, rounded up: 7 rewards give ceil(2.33) = 3
		// pages, and 0 rewards give none.
		int count = (int) Math.ceil(mIngotExchangeList.size() / 3d);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(count);
		for (int i = 0; i < count; i++) {
			// Each page receives only its index.
			Fragment fragment = ExchangeViewPagerItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		// The child fragment manager ties the pages to this fragment's lifecycle.
		mExchangeViewPager.setAdapter(new ExchangeViewPagerAdpater(getChildFragmentManager(), fragmentsList));
		mExchangeIndicator.setViewPager(mExchangeViewPager);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The message is cast to Integer for ingot and bcoin items; nickname items return early
		// and any other type is ignored.
		if(data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem)data;
			if(item.getType() == NotificationItem.TYPE_NICKNAME) {
				return;
			}
			if(item.getType() == NotificationItem.TYPE_INGOT) {
				mIngotTV.setText(GKTools.int2GoldString((Integer)item.getMessage()));
			}else if(item.getType() == NotificationItem.TYPE_BCOIN){
				mBcoinTV.setText(GKTools.int2GoldString((Integer)item.getMessage()));
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NotificationCenter.defaultCenter().deleteObserver(this);
	}
}
