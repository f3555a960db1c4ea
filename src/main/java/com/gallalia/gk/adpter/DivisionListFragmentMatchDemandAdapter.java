/*
 * Lists the description text of each match demand in a ListView. Each row is a fresh inflation of
 * one layout whose single TextView gets the demand's description.
 */
package com.gallalia.gk.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.match.MatchDemand;

public class DivisionListFragmentMatchDemandAdapter extends BaseAdapter
{

	/**
	 * Count and rows read this list directly, so its size sets the row count.
	 */
	private GacObjectList<MatchDemand> mMatchDemands;
	private LayoutInflater mInflater;

	public DivisionListFragmentMatchDemandAdapter(LayoutInflater inflater, GacObjectList<MatchDemand> matchDemands)
	{
		mMatchDemands = matchDemands;
		mInflater = inflater;
	}

	@Override
	public int getCount()
	{
		return mMatchDemands.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for every position, so callers can't fetch demands through the adapter.
		return null;
	}


	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so every call inflates a new row.
		View view = mInflater.inflate(R.layout.rkgk_match_demand_listview_item, null);
		TextView contentTextView = (TextView) view.findViewById(R.id.content_tv);

		MatchDemand matchDemand = mMatchDemands.get(position);

		contentTextView.setText(matchDemand.getDemandDesc());

		return view;
	}



}
