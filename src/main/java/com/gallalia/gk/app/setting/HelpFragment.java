/*
 * Builds the help screen. It requests the `suggest.help` method and parses the "help" field of the
 * reply, a JSON array in string form, into `HelpItem` objects. These are shown in a list through
 * the inner adapter, which renders each item's title and content as HTML. A progress dialog covers
 * the request and is dismissed by either callback. The back button finishes the activity, and the
 * optional currency bar shows balances and opens the store screens.
 */
package com.gallalia.gk.app.setting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.more.HelpItem;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.widget.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {

	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.rkgk_more_help_layout, container, false);

		ListView helpLv = (ListView) root.findViewById(R.id.rkgk_help_content_lv);

		// The list has no divider and a transparent cache hint. An empty bitmap drawable as the
		// selector means touched rows show no highlight.
		helpLv.setDivider(null);
		helpLv.setCacheColorHint(0);
		helpLv.setSelector(new BitmapDrawable(getResources()));

		final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
		mProgressDialog.setTips(root.getContext().getString(R.string.rkgk_wait));
		mProgressDialog.show();
		// A final copy of the list view so the anonymous callback can set its adapter.
		final ListView lv = helpLv;

		RequestParams params = new RequestParams();
		params.put("method", "suggest.help");
		GKHttpWrapper.get(params,
				GacRestObject.class,
				new RestCallback<GacRestObject>() {
					@Override
					public void onSuccess(GacRestObject result) {
						JSONObject innerJSONObject = result.getInnerJSONObject();
						try {
							// "help" holds the array as a string, so it is parsed again with
							// `JSONArray`. If either step throws, no adapter is set and the list
							// stays empty.
							String helpData = innerJSONObject.getString("help");
							GacObjectList<HelpItem> helps =
									GacObject.Factory.createList(new JSONArray(helpData), HelpItem.class);

							lv.setAdapter(new HelpAdapter(helps));

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Dismissal sits after the try/catch, so a parse failure still removes the
						// dialog.
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {
						mProgressDialog.dismiss();
					}
				});

		root.findViewById(R.id.back).setOnClickListener(
				new SoundClickListener() {
					@Override
					public void onSoundClick(View v) {
						close();
					}
				});
		
		// The currency bar is optional; only `ingot_rl` is checked before the bcoin views and text
		// fields are used.
		if(root.findViewById(R.id.ingot_rl) != null){
			root.findViewById(R.id.ingot_rl).setOnClickListener(listener);
			root.findViewById(R.id.bcoin_rl).setOnClickListener(listener);
			
			((TextView) root.findViewById(R.id.bcoin_tv))
					.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
	
			((TextView) root.findViewById(R.id.ingot_tv)).setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		}
		return root;
	}

	private void close() {
		getActivity().finish();
	}

	/**
	 * Wraps the parsed list as given; the count and every row read straight from it.
	 */
	private class HelpAdapter extends BaseAdapter {
		private GacObjectList<HelpItem> data;

		public HelpAdapter(GacObjectList<HelpItem> helps) {
			this.data = helps;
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
			// Rows have no stable ids, so the position itself serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row is inflated only when there is no view to recycle. The holder stored as
			// the tag saves repeating `findViewById` when a view is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(HelpFragment.this.getActivity()).inflate(R.layout.rkgk_help_item, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Title and content are parsed as HTML on every bind, so markup in the server text is
			// shown styled rather than as raw tags.
			viewHolder.title.setText(Html.fromHtml(data.get(position).getTitle()));

			viewHolder.content.setText(Html.fromHtml(data.get(position).getContent()));

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView content;
		}
	}
	
	/**
	 * Picks the store screen by id: the ingot row opens exchange, the bcoin row opens recharge,
	 * and other ids are ignored.
	 */
	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View view) {
			if(view.getId()==R.id.ingot_rl){
				//兑换入口
				startActivity(new Intent(getActivity(), ExchangeActivity.class));
			}else if(view.getId()==R.id.bcoin_rl){
				//充值入口
				startActivity(new Intent(getActivity(), RechargeActivity.class));
			}
		}
	};
}
