/*
 * Shows a grid of games fetched through GameModule, followed by one extra cell that opens the
 * collected-games dialog. onCreate attaches the adapter to the grid and then calls loadData. When
 * the request succeeds, the callback replaces mGames and notifies the adapter. The adapter reports
 * one more item than there are games and uses two view types. Game cells are reused through a
 * ViewHolder, load their icons asynchronously and, on click, either launch the installed app by
 * package name or show an introduction dialog.
 */
package com.gallalia.gk.app.game;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.GameModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.game.GameInfo;
import com.gallalia.gk.model.game.GamesResult;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.ImageUtil;

public class GameActivity extends FatherFragmentActivity {

	/**
	 * Starts as an empty list, so before data arrives getCount returns 1 and only the collect cell
	 * is shown.
	 */
	private GacObjectList<GameInfo> mGames = GacObject.Factory.createList(GameInfo.class);
	private GridView mGridView;
	private GameListAdapter mGameListAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_game_view);
		mGridView = (GridView) findViewById(R.id.game_gridview);
		findViewById(R.id.back_btn).setOnClickListener(new SoundClickListener() {

			@Override
			public void onSoundClick(View v) {
				finish();
			}
		});
		mGameListAdapter = new GameListAdapter();
		mGridView.setAdapter(mGameListAdapter);
		loadData();
	}

	private void loadData() {
		GameModule.getGames(new DefaultHttpRequestCallback<GamesResult>() {
			@Override
			public void onSuccess(GamesResult result) {
				// If the result or its list is null, the previous list stays in place and the grid
				// is not refreshed.
				if (result != null && result.getGameList() != null) {
					mGames = result.getGameList();
					mGameListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	class GameListAdapter extends BaseAdapter {

		public static final int GAME_TYPE = 0;
		public static final int MYGAME_TYPE = 1;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// With three games, positions 0 to 2 are GAME_TYPE and position 3, equal to
			// mGames.size(), is MYGAME_TYPE.
			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case GAME_TYPE:
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(GameActivity.this).inflate(R.layout.rkgk_game_gridview_item, null);

					convertView.setLayoutParams(new GridView.LayoutParams(AppUtils
							.getPixels(70, GameActivity.this), AppUtils.getPixels(80,
							GameActivity.this)));

					viewHolder.gameNameTV = (TextView) convertView.findViewById(R.id.game_name_iv);
					viewHolder.gameIconIV = (ImageView) convertView.findViewById(R.id.game_icon_iv);
					convertView.setTag(viewHolder);
					break;
				case MYGAME_TYPE:
					// The collect cell is fully built here, with its own click listener, so it
					// returns early and skips the binding below.
					convertView = myGameView();
					return convertView;
				}
			} else {
				// A recycled collect cell matches no case, leaves viewHolder null and is returned
				// unchanged at the end. Because getViewTypeCount is 2, the grid only hands back a
				// view of the same type.
				switch (getItemViewType(position)) {
				case GAME_TYPE:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case GAME_TYPE:
				final GameInfo gameInfo = mGames.get(position);
				final ImageView imageView = viewHolder.gameIconIV;
				// Clears the icon left over from a recycled cell. The tag lets the load callback
				// compare by reference and drop a bitmap that arrives after the cell was rebound
				// to another game.
				imageView.setImageBitmap(null);
				imageView.setTag(gameInfo);

				// The callback writes into the ImageView captured here, if it still shows this
				// game, and rounds corners by getPixels(5).
				ImageLoader.getInstance().loadImage(gameInfo.getIcon(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								if (imageView.getTag() != gameInfo) {
									return;
								}
								imageView
										.setImageBitmap(ImageUtil.toRoundCorner(bitmap, AppUtils
												.getPixels(5,GameActivity.this)));

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}

						});

				viewHolder.gameNameTV.setText(gameInfo.getName());
				final String packageName = gameInfo.getPackageFileName();
				gameInfo.getAndroidUrl();
				final String appId = gameInfo.getAppid();
				
				// The listener is replaced on every bind, so a reused cell always acts on the
				// package and appid of its current game.
				convertView.setOnClickListener(new SoundClickListener() {
					
					@Override
					public void onSoundClick(View v) {
						// Installed apps are launched directly, and any failure is only printed.
						// Otherwise an introduction dialog for the appid is shown.
						if (AppUtils.isAppInstalled(GameActivity.this, packageName)) {
							try {
								AppUtils.startAppByPackageName(GameActivity.this, packageName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
							GameIntroduceFragment.newInstance(appId).show(ft, "game_introduce");
						}
					}
				});
				break;
			}
			return convertView;
		}

		/**
		 * Built with the same size as game cells so the last grid cell lines up with the others.
		 */
		private View myGameView() {
			View convertView = LayoutInflater.from(GameActivity.this).inflate(R.layout.rkgk_my_game_collect, null);
			convertView.setLayoutParams(new GridView.LayoutParams(AppUtils
					.getPixels(70, GameActivity.this), AppUtils.getPixels(80,
					GameActivity.this)));
			convertView.setOnClickListener(new SoundClickListener() {
				
				@Override
				public void onSoundClick(View v) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
					MyGameFragment.newInstance().show(ft, "my_game");
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// The extra last position has no game behind it, so it yields null.
			if (position < mGames.size()) {
				return mGames.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			// The extra one is the trailing collect cell.
			return mGames.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A count of 1 means the game list is empty, so position 0 becomes the collect cell.
			if (getCount() == 1 || position == mGames.size()) {// last cell opens the collected games
				return MYGAME_TYPE;
			} else {
				return GAME_TYPE;
			}
		}

		/**
		 * Holds the child views looked up once at inflation, so rebinding a reused cell skips
		 * findViewById.
		 */
		class ViewHolder {
			private ImageView gameIconIV;
			private TextView gameNameTV;
		}
	}
}
