/*
 * Shows the player's bag items in a grid, fetched from the server with the "bag.bag_list" method
 * as soon as the screen is created. Each returned item is flattened into a five-string row that
 * the grid adapter displays and that a tap handler reads back. Tapping a cell fills a popup inside
 * the same layout with that row's details, and its close icon hides the popup again. On a request
 * failure, an empty list or a parse error, only the empty-state text is shown.
 */
package com.gallalia.gk.app.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.adpter.GameItemAdapter;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameItemActivity extends FatherFragmentActivity{
	GridView mGridView;
	ViewGroup mContainer;
	Button mBackBtn;

	TextView mEmptyTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated without a parent and kept in mContainer, because the popup views
		// are looked up through it later from inside the callbacks.
		mContainer = (ViewGroup) this.getLayoutInflater().inflate(R.layout.rkgk_game_item_layout, null);
		mGridView = (GridView) mContainer.findViewById(R.id.rkgk_game_item_gv);
		mBackBtn = (Button) mContainer.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new SoundClickListener() {
			public void onSoundClick(View v) {
				finish();
			}
		});
		mEmptyTip = (TextView) mContainer.findViewById(R.id.rkgk_real_reward_empty_tv);
		setContentView(mContainer);
		//初始化数据
		getGameItemFromServer();
	}
	
	/**
	 * 从服务器获取道具信息
	 */
	private void getGameItemFromServer(){
		// The request carries only the method name; GacRestObject is the type the wrapper hands
		// back to onSuccess.
		RequestParams params=new RequestParams();
		params.put("method", "bag.bag_list");
		GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				// On failure the grid never gets an adapter, so the empty tip is the only content.
				mEmptyTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(GacRestObject result) {
				JSONArray ja;
				try {
					// A missing "bag_list" key throws JSONException, which the catch below turns
					// into the empty-state view.
					ja = result.getInnerJSONObject().getJSONArray("bag_list");
					if(ja==null || ja.length() <= 0){
						mEmptyTip.setVisibility(View.VISIBLE);
						return;
					}
					// Declared final so the tap listener can index into the same rows the adapter
					// was given.
					final ArrayList<String[]> rawData = new ArrayList<String[]>();
					for(int i = 0; i < ja.length();i++){
						JSONObject jo=ja.getJSONObject(i);
						// Row layout is 0 function, 1 num (int turned into text), 2 expired, 3
						// name, 4 icon; the popup reads indexes 0 to 3.
						String[] data = new String[5];
						data[0] = jo.getString("function");
						data[1] = String.valueOf(jo.getInt("num"));
						data[2] = jo.getString("expired");
						data[3] = jo.getString("name");
						data[4] = jo.getString("icon");
						rawData.add(data);
					}

					GameItemAdapter  adapter = new GameItemAdapter();
					adapter.setData(rawData);
					adapter.setOnClickListener(new SoundClickListener(){
						@Override
						public void onSoundClick(View v) {
							View container = mContainer
									.findViewById(R.id.rkgk_game_item_popup_include);
							container.setVisibility(View.VISIBLE);
							// The clicked cell's tag must hold its Integer row position, or this
							// cast throws.
							int index = (Integer) v.getTag();

							TextView tv_name = (TextView) mContainer
									.findViewById(R.id.rkgk_game_item_name_tv);
							// Each label is set first and the value appended, so a name "X" shows
							// as "名  称：X".
							tv_name.setText("名  称：");
							tv_name.append(rawData.get(index)[3]);

							TextView tv_num = (TextView) mContainer
									.findViewById(R.id.rkgk_game_item_num_tv);
							tv_num.setText("数  量：");
							tv_num.append(rawData.get(index)[1]);

							TextView tv_function = (TextView) mContainer
									.findViewById(R.id.rkgk_game_item_function_tv);
							tv_function.setText("功  能：");
							tv_function.append(rawData.get(index)[0]);

							TextView tv_expired = (TextView) mContainer
									.findViewById(R.id.rkgk_game_item_expire_tv);
							tv_expired.setText("有 效 期：");
							tv_expired.append(rawData.get(index)[2]);

							// The close listener is set again on every tap and replaces the
							// previous one; it only hides the popup.
							mContainer.findViewById(R.id.rkgk_game_item_close_iv)
									.setOnClickListener(new SoundClickListener() {
										@Override
										public void onSoundClick(View v) {
											mContainer
													.findViewById(
															R.id.rkgk_game_item_popup_include)
													.setVisibility(View.GONE);
										}
									});
						}
						
					});
					mGridView.setAdapter(adapter);
				} catch (JSONException e) {
					// One bad entry aborts the whole list, and rows parsed before it are dropped.
					e.printStackTrace();
					mEmptyTip.setVisibility(View.VISIBLE);
				

				}
				
			}
			
		});
	}

}
