/*
 * Feeds a list of GameInfo entries into a ListView, with one row per game showing its icon, name
 * and online player count. Tapping the row or its enter button calls enterGame. If the game's
 * package is installed, enterGame starts match data loading on the hosting HallActivity. Otherwise
 * it reports a download and opens the game's Android URL.
 */
package com.gallalia.gk.adpter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.GameModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.game.GameInfo;
import com.gallalia.gk.tools.AppUtils;

import java.util.ArrayList;

public class PortraitGameAdapter extends BaseAdapter {
	private HallActivity mMain;
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference and is public, so getCount and getItem read whatever it holds
	 * at call time.
	 */
	public ArrayList<GameInfo> gameList;
	
	public PortraitGameAdapter(ArrayList<GameInfo> gameList, HallActivity context){
		this.gameList = gameList;
		this.mMain = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return gameList.size();
	}

	@Override
	public Object getItem(int position) {
		return gameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
	    	convertView = mInflater.inflate(R.layout.rkgk_game_select_listview_item, null);
	    	viewHolder.gameIcon = (ImageView) convertView.findViewById(R.id.game_icon);
	    	viewHolder.gameName = (TextView) convertView.findViewById(R.id.game_name);
	    	viewHolder.playersNum = (TextView) convertView.findViewById(R.id.game_players_num);
	    	viewHolder.enter = (Button) convertView.findViewById(R.id.enter);
	    	// The inflated row is kept in the holder so the row-wide click listener can be set on
	    	// it when the view is recycled.
	    	viewHolder.convertView = convertView;
	    	convertView.setTag(viewHolder);
	    }else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final GameInfo gameInfo = (GameInfo) getItem(position);
		
		ImageLoader.getInstance().displayImage(gameInfo.getIcon(), viewHolder.gameIcon);
		viewHolder.gameName.setText(gameInfo.getName());
	    viewHolder.playersNum.setText("在线" + gameInfo.getPlayersNum() + "人");
	    // Both listeners are set again on every bind, so a recycled row acts on the game it now
	    // shows rather than the one it was first inflated for.
	    viewHolder.enter.setOnClickListener(new SoundClickListener(){
			@Override
			public void onSoundClick(View v) {
				enterGame(gameInfo);
			}
	    });
	    viewHolder.convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				enterGame(gameInfo);
			}
	    });

	    return convertView;
	}
	
	class ViewHolder{
		ImageView gameIcon;
		TextView gameName;
	    TextView playersNum;
	    Button enter;
	    View convertView;
	}
	
	private void enterGame(GameInfo gameInfo){
		// Whether the game is installed is checked by its package file name. An installed game
		// hands off to the activity's match loading instead of being launched here.
		if(AppUtils.isAppInstalled(mMain, gameInfo.getPackageFileName())) {
	    	mMain.loadMatchData();
		}else{
			// The download report's outcome is ignored, and the view intent below is started
			// without waiting for it.
			GameModule.submitGameDownload(gameInfo.getAppid(), new RestCallback<GacRestObject>(){
					@Override
					public void onSuccess(GacRestObject result) {
					}
					@Override
					public void onFailure(int restCode, Throwable throwable) {
					}
			});
			// With no URL, the tap only sends the download report.
			if (gameInfo.getAndroidUrl() != null) {
				Intent intent = new Intent("android.intent.action.VIEW"); 
			    intent.setData(Uri.parse(gameInfo.getAndroidUrl())); 
			    mMain.startActivity(intent);
			}
		}
	}

}
