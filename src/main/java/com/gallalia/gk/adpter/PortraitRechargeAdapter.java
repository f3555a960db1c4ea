/*
 * Binds a list of recharge offers to list-view rows, each showing an optional label image, a coin
 * amount, a price and a coin icon picked by amount tier. getView inflates a row only once, keeps
 * its child views in a ViewHolder stored as the view's tag, and rebinds them from the item at the
 * given position on every call. A listener built from that item is attached to both the whole row
 * and its pay layout, so a tap on either acts on that item.
 */
package com.gallalia.gk.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.store.RechargeClickListener;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.store.RechargeInfoItem;

public class PortraitRechargeAdapter extends BaseAdapter{

	private Context context;
	/**
	 * getCount and getView read this list directly each time, so its current size and contents
	 * decide what rows exist.
	 */
	private GacObjectList<RechargeInfoItem> data;
	
	public PortraitRechargeAdapter(Context context,
			GacObjectList<RechargeInfoItem> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Only a fresh row inflates the layout and looks up its children; a recycled row takes the
		// holder back from its tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.rkgk_bargain_exchange_item, null);
			viewHolder.payLayout=(LinearLayout)convertView.findViewById(R.id.pay_ll);
			viewHolder.payIcon=(ImageView)convertView.findViewById(R.id.pay_icon);
			viewHolder.label=(ImageView)convertView.findViewById(R.id.label);
			viewHolder.bcoinIcon=(ImageView)convertView.findViewById(R.id.bcoin_icon);
			viewHolder.bcoin=(TextView)convertView.findViewById(R.id.bcoin);
			viewHolder.require=(TextView)convertView.findViewById(R.id.require);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RechargeInfoItem itemInfo = data.get(position);
		
		// A null or empty label URL clears the label, which a recycled row may still hold.
		if(itemInfo.getLabelUrl() != null && !itemInfo.getLabelUrl().equals("")){
			ImageLoader.getInstance().displayImage(itemInfo.getLabelUrl(), viewHolder.label);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.label);
			viewHolder.label.setImageDrawable(null);
		}
		// The coin amount is prefixed with x, so 500 shows as x500; the price follows two leading
		// spaces.
		viewHolder.bcoin.setText("x"+itemInfo.getBcoin());
		viewHolder.require.setText("  "+String.valueOf(itemInfo.getRmb()));
		if(itemInfo.getType() == 0){
		}else if(itemInfo.getType() == 1){
			viewHolder.payIcon.setImageResource(R.drawable.rkgk_recharge_diamond_icon);
		}
		
		// A new listener is created on every bind so that a recycled row acts on the item it now
		// shows, not the one it showed before.
		RechargeClickListener payListener = new RechargeClickListener(itemInfo,context);
		convertView.setOnClickListener(payListener);
		viewHolder.payLayout.setOnClickListener(payListener);
		viewHolder.bcoinIcon.setImageResource(getImg(itemInfo.getBcoin()));
		return convertView;
	}
	
	
	/**
	 * Picks one of four icons by inclusive upper bounds of 10000, 50000 and 100000; for example
	 * 50000 gives the second icon, 50001 the third and 200000 the fourth, while zero or negative
	 * amounts get the first.
	 */
	private int getImg(int bcoin){
		int bcoinIcon;
		if(bcoin<=10000){
			bcoinIcon=R.drawable.rkgk_recharge_bcoin_new_1;
			return bcoinIcon;
		}else if(bcoin<=50000&&bcoin>10000){
			bcoinIcon=R.drawable.rkgk_recharge_bcoin_new_2;
			return bcoinIcon;
		} else if(bcoin<=100000&&bcoin>50000){
			bcoinIcon=R.drawable.rkgk_recharge_bcoin_new_3;
			return bcoinIcon;
		} else {
			bcoinIcon=R.drawable.rkgk_recharge_bcoin_new_4;
			return bcoinIcon;
		}

	}

	
	class ViewHolder{
		LinearLayout payLayout;
		ImageView label;
		ImageView payIcon;
		ImageView bcoinIcon;
		TextView bcoin;
		TextView require;
	}
}
