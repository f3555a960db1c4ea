/*
 * A full-screen, translucent dialog with no title that lists the players' standings in the current
 * match. A progress dialog stays up while BattleModule.getRankInBattle runs. The "match_rank_list"
 * array from the response is converted into rows for RankInBattleAdapter. The close button
 * dismisses the fragment.
 */
package com.gallalia.gk.app.battle;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallalia.gk.R;
import com.gallalia.gk.adpter.RankInBattleAdapter;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.widget.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankInBattleFragment extends DialogFragment {
	private ViewGroup mContainer;
	private ListView mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A full-screen translucent theme with no title bar.
	    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		mContainer = (ViewGroup)inflater.inflate(R.layout.rkgk_rank_in_battle_layout, container, false);
		mContent = (ListView)mContainer.findViewById(R.id.rkgk_in_battle_rank_lv);
		// ListView takes the divider height in pixels, not dp.
		mContent.setDividerHeight(5);
		
		mContainer.findViewById(R.id.close).setOnClickListener(new SoundClickListener(){

            @Override
            public void onSoundClick(View v) {
                dismiss();
            }
		});
		return mContainer;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads here because mContent was already set in onCreateView.
		loadData();
	}
	
	private void loadData() {
		final ProgressDialog dialog = ProgressDialog.newInstance();
		dialog.show();
		BattleModule.getRankInBattle(new RestCallback<GacRestObject>(){
			@Override
			public void onSuccess(GacRestObject result) {
			    try {
                    JSONArray array = result.getInnerJSONObject().getJSONArray("match_rank_list");
                    ArrayList<String[]> mRawDataList = new ArrayList<String[]>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = (JSONObject) array.get(i);
                        // Each row holds five slots, but only avatar, nickname and the status int
                        // (as text) are filled. Slots 3 and 4 stay null.
                        String[] one = new String[5];
                        one[0] = json.getString("avatar");
                        one[1] = json.getString("nickname");
                        one[2] = String.valueOf(json.getInt("status"));
                        mRawDataList.add(one);
                    }
                    RankInBattleAdapter adapter = new RankInBattleAdapter();
                    adapter.setData(mRawDataList);
                    mContent.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				dialog.dismiss();
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				// On failure the list simply stays empty.
				dialog.dismiss();
			}});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
