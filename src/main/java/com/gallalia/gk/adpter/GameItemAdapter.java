/*
 * Shows a grid or list of game icons, each with a number in its bottom-right corner, from rows of
 * string arrays. setData stores the rows and their count; getView reads element 4 as the image URL
 * and element 1 as the number. A single click listener receives every icon, with the row position
 * in the tag.
 */
package com.gallalia.gk.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;

import java.util.ArrayList;

public class GameItemAdapter extends BaseAdapter{
	/**
	 * Each array must have at least five elements, since getView reads indexes 1 and 4.
	 */
	private ArrayList<String[]> mDataArray;
	/**
	 * Count is fixed at setData time, so changes to the list after that don't affect getCount
	 * until setData runs again.
	 */
	private int mCount;
	private View.OnClickListener mListener;
	
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View converstView, ViewGroup parent) {
		String[] oneData = mDataArray.get(pos);
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.rkgk_game_item_one_layout, null);
        ImageView iconIV = (ImageView)view.findViewById(R.id.rkgk_game_item_one_icon_iv);
		// Tagging with the position lets the shared listener tell which icon was clicked.
		iconIV.setTag(pos);
        ImageLoader.getInstance().displayImage(oneData[4],
				iconIV);
		iconIV.setOnClickListener(mListener);
        TextView numTV = (TextView)view.findViewById(R.id.rkgk_game_item_one_num_tv);
        // Positions the number at the icon's right edge and the parent's bottom; the 5 margins are
        // raw pixels, not dp.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rkgk_game_item_one_icon_iv);
        rllp.rightMargin = 5;
        rllp.bottomMargin = 5;
        numTV.setLayoutParams(rllp);
        numTV.setText(oneData[1]);
        
        return view;
	}

	/**
	 * Must run before the adapter is shown; until then mCount stays 0 and no rows are requested.
	 */
	public void setData(ArrayList<String[]> DataArray) {
		mDataArray = DataArray;
		mCount = DataArray.size();
		
	}

	/**
	 * The listener is attached as rows are built, so rows created before this call keep the old
	 * one.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

}
