/*
 * Builds the about screen. It inflates the layout, appends the installed package's version code to
 * the edition text, and requests the `suggest.about_us` method through the REST wrapper. A
 * progress dialog is shown while the request runs, and the returned HTML is rendered into the
 * content view. Both callbacks dismiss the dialog. The back button finishes the host activity.
 * When the layout has the currency bar, its two rows show the balances held by `DataCenter` and
 * open the exchange or recharge screens through the shared listener.
 */
package com.gallalia.gk.app.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {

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
				R.layout.rkgk_more_about_layout, container, false);
		TextView edition = (TextView) root
				.findViewById(R.id.rkgk_about_edition_tv);
		try {
			// Both branches end the edition text with a full-width closing bracket. If the package
			// is found with version code 12, ".12）" is appended; if the lookup throws
			// `NameNotFoundException`, only "）" is appended.
			PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.gallalia.gk", PackageManager.GET_CONFIGURATIONS);
			int versionCode = pinfo.versionCode;
			edition.append(".");
			edition.append(String.valueOf(versionCode) + "）");
		} catch (PackageManager.NameNotFoundException e) {
			edition.append("）");
		}
		
		// The dialog is shown before the request is sent, so each callback path has to dismiss it.
		final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
		mProgressDialog.setTips(root.getContext().getString(R.string.rkgk_wait));
		mProgressDialog.show();

		final TextView aboutTv = (TextView) root.findViewById(R.id.rkgk_about_content_tv);
		
		RequestParams params = new RequestParams();
		params.put("method", "suggest.about_us");
		GKHttpWrapper.get(params,
				GacRestObject.class,
				new RestCallback<GacRestObject>() {
					@Override
					public void onSuccess(GacRestObject result) {
						JSONObject innerJSONObject = result.getInnerJSONObject();
						try {
							// If the "about_us" key is missing, `getString` throws and the content
							// view keeps its layout text. The dismiss below still runs because it
							// sits after the try/catch.
							String content = innerJSONObject.getString("about_us");
							aboutTv.setText(Html.fromHtml(content));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(int restCode, Throwable throwable) {
						mProgressDialog.dismiss();
					}
				});

		
		root.findViewById(R.id.rkgk_about_back).setOnClickListener(
				new SoundClickListener() {
					@Override
					public void onSoundClick(View v) {
						close();
					}
				});
		
		// The currency bar is optional in this layout. Only `ingot_rl` is tested; `bcoin_rl`,
		// `bcoin_tv` and `ingot_tv` are taken to exist whenever it does.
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
	 * Dispatches by view id: the ingot row opens exchange, the bcoin row opens recharge, and any
	 * other id is ignored.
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
