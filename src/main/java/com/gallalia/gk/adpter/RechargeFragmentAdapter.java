/*
 * Pages a caller-supplied list of fragments for a view pager and gives a page indicator one icon
 * per page. It also holds a click listener for recharge items. Type 0 items start a coin payment
 * through PaymentModule. Type 1 items exchange blue diamonds through StoreModule after checking
 * the balance stored in DataCenter.
 */
package com.gallalia.gk.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.PaymentModule;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.store.IngotExchangeResult;
import com.gallalia.gk.model.store.RechargeInfoItem;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * 类似于ListView的适配器，继承自 FragmentPagerAdapter。
 * @See FragmentPagerAdapter
 */
public class RechargeFragmentAdapter extends FragmentPagerAdapter  implements IconPagerAdapter {
    /**
     * All four entries are the same selector, so every page gets the same indicator icon.
     */
    protected static final int[] ICONS = new int[] {  
    	R.drawable.rkgk_match_indicator_selector,
    	R.drawable.rkgk_match_indicator_selector,
        R.drawable.rkgk_match_indicator_selector,
        R.drawable.rkgk_match_indicator_selector
    };
    
    private Context context;
    
    private ArrayList<Fragment> fragmentsList;

    /**
     * This constructor leaves fragmentsList null, so getCount and getItem need the three-argument
     * constructor.
     */
    public RechargeFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

    public RechargeFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context) {
		super(fm);
		this.fragmentsList = fragments;
	}
	
	@Override
	public int getCount() {
		return fragmentsList.size();
	}
	
	@Override  
    public int getIconResId(int index) {  
      // The index wraps with a modulo, so page 5 uses entry 5 % 4 = 1.
      return ICONS[index % ICONS.length];  
    }

    @Override
    public Fragment getItem(int position) {
    	return fragmentsList.get(position);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Delegates to the base pager behaviour, which keeps existing pages in place rather than
        // rebuilding them.
        return super.getItemPosition(object);
    }
    private class ClickListener extends SoundClickListener{
    	RechargeInfoItem item;
    	int rmb;
    	int bcoin;
    	@Override
    	public void onSoundClick(View v) {
    		//酷币充值
  		   if(item.getType() == 0){
  			   // 游客登录
  			   if(DataCenter.getDataCenter().getLoginType() == 2){
  				   ToastUtils.showToast("为了你的财产安全，请登录后再进行充值操作！", context, 1);
  			   }
  			   // The product label joins the coin count with the currency word, and the price is
  			   // passed as the rmb amount in string form.
  			   PaymentModule.getInstance().gotoPayment(context, bcoin + "酷币", String.valueOf(rmb), v);
  		   //蓝钻兑换
  		   }else if(item.getType() == 1){
  			   // Only a price strictly above the balance is refused, so a price of 10 with 10 held
  			   // goes on to the exchange.
  			   if(item.getRmb() > DataCenter.getDataCenter().getIngot()){
  				   ToastUtils.showToast("亲，蓝钻不足啦！", context);
  			   }else{
  				   final ProgressDialog mProgressDialog = ProgressDialog
  						.newInstance();
  				mProgressDialog.setTips(context.getString(R.string.rkgk_wait));
  				mProgressDialog.show();
  				
  				StoreModule.ingotExhange(item.getRewardId(), new DefaultHttpRequestCallback<IngotExchangeResult>(){
  					@Override
  					public void onSuccess(IngotExchangeResult result) {
  						mProgressDialog.dismiss();
  						ToastUtils.showToast("兑换成功", context);
  					}
  					@Override
  					public void onFailure(int restCode, Throwable throwable) {
  						// The dialog is closed on both outcomes, and a failure shows the
  						// throwable's message as the toast.
  						mProgressDialog.dismiss();
  						ToastUtils.showToast(throwable.getMessage(), context);
  					}
  				});
  			   }
  		   }
    	}
    }
}
