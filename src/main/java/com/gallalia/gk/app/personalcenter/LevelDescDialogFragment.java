/*
 * Full-screen dialog that lists level descriptions parsed from a JSON string passed in by the
 * caller. The string is stored in the arguments by newInstance, and onCreate parses its
 * "level_desc" array into mLevelDescList. onCreateView inflates the layout, wires the back button
 * to dismiss and keeps the list view. onActivityCreated then attaches an adapter that reads
 * mLevelDescList directly. The remaining lifecycle overrides only call through to the superclass.
 */
package com.gallalia.gk.app.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.personalcenter.LevelDesc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelDescDialogFragment extends DialogFragment{
	private ListView mListView;
	private LevelDescAdapter mLevelDescAdapter;
	/**
	 * Starts as an empty list and is replaced in onCreate before the adapter is created.
	 */
	private GacObjectList<LevelDesc> mLevelDescList = GacObject.Factory.createList(LevelDesc.class);
	/**
	 * The JSON is kept in the fragment arguments under "data", so onCreate expects the fragment to
	 * be built here.
	 */
	public static LevelDescDialogFragment newInstance(String data) {
		LevelDescDialogFragment mLevelDescDialogFragment= new LevelDescDialogFragment();
		Bundle args = new Bundle();
		args.putString("data", data);
		mLevelDescDialogFragment.setArguments(args);
		return mLevelDescDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate, before the dialog is built, so the full-screen light theme
		// without a title bar takes effect.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		String data = getArguments().getString("data");
		// If the string is not valid JSON or lacks "level_desc", ja stays null and is still handed
		// to the factory.
		JSONArray ja = null;
		try {
			ja = new JSONObject(data).getJSONArray("level_desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLevelDescList = GacObject.Factory.createList(ja, LevelDesc.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_level_desc_layout, container,false);
		view.findViewById(R.id.back_btn).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		// Only stored here; the adapter is attached in onActivityCreated, once this view exists.
		mListView = (ListView) view.findViewById(R.id.level_lv);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter holds no copy and reads the fragment's list on each call, so getCount
		// follows mLevelDescList.
		mLevelDescAdapter = new LevelDescAdapter();
		mListView.setAdapter(mLevelDescAdapter);
	}

	/**
	 * This override and the ones below only delegate to the superclass.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * 等级描述适配器
	 */
	class LevelDescAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mLevelDescList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mLevelDescList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in its tag, so the four lookups are
			// done only once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_level_desc_item, null);
				viewHolder.levelTV = (TextView) convertView.findViewById(R.id.level_tv);
				viewHolder.levelTitleTV = (TextView) convertView.findViewById(R.id.level_title_tv);
				viewHolder.expTV = (TextView) convertView.findViewById(R.id.exp_tv);
				viewHolder.masterScoreTV = (TextView) convertView.findViewById(R.id.master_score_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			LevelDesc levelDesc = mLevelDescList.get(position);
			viewHolder.levelTV.setText(levelDesc.getLevel());
			viewHolder.levelTitleTV.setText(levelDesc.getLevelTitle());
			// Experience and master score are turned into text with String.valueOf before display.
			viewHolder.expTV.setText(String.valueOf(levelDesc.getExp()));
			viewHolder.masterScoreTV.setText(String.valueOf(levelDesc.getMasterScore()));
			return convertView;
		}
		
		/**
		 * Caches the four text views of one row layout.
		 */
		class ViewHolder {
			TextView levelTV;
			TextView levelTitleTV;
			TextView expTV;
			TextView masterScoreTV;
		}
		
	}
}
