/*
 * Recharge screen that shows the current coin and ingot balances and lists recharge options
 * fetched through StoreModule. A progress dialog is shown while the request runs; on success the
 * result is stored and laid out either as a paged ViewPager or as a ListView, depending on
 * mOrientation. Balance changes arrive through the NotificationCenter observer registered in
 * onCreate and removed in onDestroy.
 */
package com.gallalia.gk.app.store;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.adpter.PortraitRechargeAdapter;
import com.gallalia.gk.adpter.RechargeFragmentAdapter;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.store.RechargeInfo;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class RechargeActivity extends FatherFragmentActivity implements Observer{
    private ViewPager vPager;
	private RechargeInfo mRechargeInfo;
    private TextView mBcoin;
    private TextView mIngot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_bargain_exchange);
		
        mBcoin = (TextView)findViewById(R.id.bcoin_tv);
        mIngot = (TextView)findViewById(R.id.ingot_tv);
        
        // Initial balances come from DataCenter; later values come through update.
        mBcoin.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
        mIngot.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
        
		mDialog = ProgressDialog.newInstance();
		mDialog.show();
		StoreModule.getRechargeInfo(new DefaultHttpRequestCallback<RechargeInfo>() {

			@Override
			public void onSuccess(RechargeInfo result) {
				mDialog.dismiss();
				mRechargeInfo = result;
				// mOrientation 0 selects the paged layout and any other value selects the
				// ListView, so the inflated layout must contain the matching view id.
				if(mOrientation == 0) {
					initViewPager();
				} else {
					initPortraintListView();
				}
			}
			
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mDialog.dismiss();
				ToastUtils.showToast(getResources().getString(R.string.rkgk_nonetwork), RechargeActivity.this);
				super.onFailure(restCode, throwable);
			}
		});
		findViewById(R.id.back).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				finish();
			}
		});
		NotificationCenter.defaultCenter().addObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().deleteObserver(this);
		
	}
	
	/**
	 * Null until the recharge request succeeds.
	 */
	protected RechargeInfo getRechargeInfo() {
		return mRechargeInfo;
	}
	@SuppressWarnings("deprecation")
	private void initPortraintListView() {
		ListView rechargeLv = (ListView)findViewById(R.id.recharge_lv);	
		rechargeLv.setAdapter(new PortraitRechargeAdapter(this, mRechargeInfo.getInfo()));
		// A zero cache colour hint and bitmap-less BitmapDrawables draw nothing, so the list shows
		// no divider or selection highlight.
		rechargeLv.setCacheColorHint(0);
		rechargeLv.setDivider(new BitmapDrawable(getResources()));
		rechargeLv.setSelector(new BitmapDrawable(getResources()));
	}

	private void initViewPager() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		// Pages are the option count divided by three, rounded up, so 4 options give 2 pages.
		int count = (int) Math.ceil(mRechargeInfo.getInfo().size() / 3d);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(count);
		for (int i = 0; i < count; i++) {
			Fragment fragment = RechargeItemFragment.newInstance(i);
			fragmentsList.add(fragment);
		}
		// The adapter receives this activity along with the pages.
		vPager.setAdapter(new RechargeFragmentAdapter(getSupportFragmentManager(), fragmentsList, this));
		IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(vPager);
		// Keeps one page on each side of the current one in memory.
		vPager.setOffscreenPageLimit(1);
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem)data;
			if(item.getType() == NotificationItem.TYPE_BCOIN) {
				mBcoin.setText(GKTools.int2GoldString((Integer)item.getMessage()));
			}
			else if(item.getType() == NotificationItem.TYPE_INGOT) {
				mIngot.setText(GKTools.int2GoldString((Integer)item.getMessage()));
			}
		}
	}
}
