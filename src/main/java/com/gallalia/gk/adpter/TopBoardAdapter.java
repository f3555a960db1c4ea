/*
 * Renders leaderboard rows from string arrays: index 0 holds an avatar URL, 1 a name, 2 a rank, 3
 * a score and 4 a user id. Ranks and scores are drawn as strings of digit images using ImageSpans,
 * with a comma image between thousands groups. Ranks 1 to 3 show a crown image instead of the rank
 * text. The row whose id matches the uid held by DataCenter gets its own text color and its own
 * set of digit images. setLayoutInflater and setData must both be called before rows are drawn,
 * because getView inflates with mInflater and getCount returns the size given to setData.
 */
package com.gallalia.gk.adpter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.storage.DataCenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopBoardAdapter extends BaseAdapter{
	/**
	 * The count stays 0 until setData is called, so no rows are requested before data arrives.
	 */
	private int mCount;
	private JSONArray mArrayData;
	private ArrayList<String []> mDataArray;
	private LayoutInflater mInflater;
	private int mPlayerIndex,mBestRank;
	
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		String score;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.rkgk_topboard_item_layout,null);
			viewHolder = new ViewHolder();	
			viewHolder.crown = (ImageView) convertView.findViewById(R.id.rkgk_topboard_item_crown_iv);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.rkgk_topboard_item_avatar_iv);
			viewHolder.name = (TextView) convertView.findViewById(R.id.rkgk_topboard_item_name_tv);
			viewHolder.score = (TextView) convertView.findViewById(R.id.rkgk_topboard_item_score_tv);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rkgk_topboard_rank_tv);
			convertView.setId(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(mDataArray.get(position)[0],viewHolder.avatar);
		viewHolder.name.setText(mDataArray.get(position)[1]);
		// A rank of "-1" shows a not-ranked label instead of digit images.
		if(mDataArray.get(position)[2].equals("-1")){
			viewHolder.rank.setText("未入榜");
		}else{
			SpannableStringBuilder builder = new SpannableStringBuilder(String.valueOf(mDataArray.get(position)[2]));
			for(int i =0; i <  String.valueOf(mDataArray.get(position)[2]).length(); i++){
				// Each rank character is parsed as a single digit.
				int num = Integer.parseInt(String.valueOf(String.valueOf(mDataArray.get(position)[2]).charAt(i)));
				// digit images are consecutive drawable ids starting at the "0" image
				ImageSpan span = new ImageSpan(convertView.getContext(), 2130837866 + num); 
				builder.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.rank.setText(builder);
		}
		// The rank text is hidden by default. Only ranks outside 1 to 3, including -1, make it
		// visible again, while the top three show a crown instead.
		viewHolder.rank.setVisibility(View.INVISIBLE);
		int k = Integer.parseInt(mDataArray.get(position)[2]);
		switch(k){
			case 1:{
				viewHolder.crown.setVisibility(View.VISIBLE);
				viewHolder.crown.setImageResource(R.drawable.rkgk_topboard_first_img);
				break;
			}
			case 2:{
				viewHolder.crown.setVisibility(View.VISIBLE);	
				viewHolder.crown.setImageResource(R.drawable.rkgk_topboard_second_img);
				break;
			}
			case 3:{
				viewHolder.crown.setVisibility(View.VISIBLE);
				viewHolder.crown.setImageResource(R.drawable.rkgk_topboard_third_img);
				break;
			}
			default:{
				viewHolder.crown.setVisibility(View.INVISIBLE);
				viewHolder.rank.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		// This row belongs to the uid held by DataCenter, so its rank is rebuilt with a different
		// base id for the digit images, and its score uses the matching comma image.
		if (mDataArray.get(position)[4].equals(DataCenter.getDataCenter().getRKUid())){
			viewHolder.name.setTextColor(0xFF61DBCE);
			if(mDataArray.get(position)[2].equals("-1")){
				viewHolder.rank.setText("未入榜");
			}else{
				SpannableStringBuilder builder = new SpannableStringBuilder(String.valueOf(mDataArray.get(position)[2]));
				for(int i =0; i <  String.valueOf(mDataArray.get(position)[2]).length(); i++){
					int num = Integer.parseInt(String.valueOf(String.valueOf(mDataArray.get(position)[2]).charAt(i)));
					ImageSpan span = new ImageSpan(convertView.getContext(), 2130838082 + num); 
					builder.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				viewHolder.rank.setText(builder);
			}
			score = String.valueOf(mDataArray.get(position)[3]);
			StringBuffer tmp = new StringBuffer(score);
			// Commas are inserted from right to left so earlier insert positions stay valid. For
			// "1234567" (length 7), i=4 inserts at index 4, giving "1234,567", then i=7 inserts at
			// index 1, giving "1,234,567". Scores of three digits or fewer are left unchanged.
			if(score.length() > 3) {
				for(int i = 3; i <= score.length(); i++) {
					if(i % 3 == 1) {
						//在指定的位置插入字符
						tmp.insert(score.length() - i + 1, ",");
					}
				}
			}
			score = tmp.toString();
			SpannableStringBuilder builder = new SpannableStringBuilder(score);
			// Each character becomes an image: a comma gets the comma image, and a digit is parsed
			// and added to the digit base id.
			for(int j=0;j< score.length();j++){
				char c = score.charAt(j);
				if(c == ','){
					ImageSpan span = new ImageSpan(convertView.getContext(), R.drawable.rkgk_topboard_num_); 
					builder.setSpan(span, j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					int num = Integer.parseInt(String.valueOf(c));
					ImageSpan span = new ImageSpan(convertView.getContext(), 2130838082 + num); 
					builder.setSpan(span, j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
			}
			viewHolder.score.setText(builder);
		}else{
			score = String.valueOf(mDataArray.get(position)[3]);
			StringBuffer tmp = new StringBuffer(score);
			if(score.length() > 3) {
				for(int i = 3; i <= score.length(); i++) {
					if(i % 3 == 1) {
						//在指定的位置插入字符
						tmp.insert(score.length() - i + 1, ",");
					}
				}
			}
			score = tmp.toString();
			SpannableStringBuilder builder = new SpannableStringBuilder(score);
			for(int j=0;j< score.length();j++){
				char c = score.charAt(j);
				if(c == ','){
					ImageSpan span = new ImageSpan(convertView.getContext(), R.drawable.rkgk_match_item_num_); 
					builder.setSpan(span, j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					int num = Integer.parseInt(String.valueOf(c));
					ImageSpan span = new ImageSpan(convertView.getContext(), 2130837866 + num); 
					builder.setSpan(span, j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
			}
			viewHolder.score.setText(builder);
			// Other players' names get this color, while the matching row's name uses a different
			// one.
			viewHolder.name.setTextColor(0xFFFED79C);
		}
		
		return convertView;
	}
	
	public void setData(ArrayList<String []> array, int bestRank) throws JSONException{
		mBestRank  = bestRank;
		mCount = array.size();
		// Both branches store the new list, but only the second and later calls notify the list to
		// refresh.
		if (mDataArray == null){
			mDataArray = array;
		}else{
			mDataArray = array;
			notifyDataSetChanged();
		}
	}

	public void setPlayerIndex(int playerIndex) {
		mPlayerIndex = playerIndex;
	}

	public String getPlayerUID(int position) {
		// Returns the id string at index 4 of the row, the same value getView compares with
		// DataCenter's uid.
		return mDataArray.get(position)[4];
	}

	private class ViewHolder {
		JSONObject json;
		ImageView crown;
		ImageView avatar;
		TextView name;
		TextView rank;
		TextView score;
	}

	public void setLayoutInflater(LayoutInflater inflater) {
		 mInflater = inflater;
	}
}
