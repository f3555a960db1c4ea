/*
 * Shows the game catalogue as a grid whose last cell always opens the user's own game collection.
 * The fragment registers with NotificationCenter in onCreate and unregisters in onDestroy.
 * onActivityCreated attaches the adapter before it calls loadData, so the request's success
 * callback has an adapter to notify. A successful request swaps in the new list, while a failure
 * only sets dataLoadFail, which update checks on a tab-change notification to retry. Tapping a
 * game launches it when its package is installed and otherwise opens GameIntroduceFragment as a
 * dialog.
 */
package com.gallalia.gk.app.game;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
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

import java.util.Observable;
import java.util.Observer;

/**
 * 
 * 游戏
 * */
public class GameFragment extends Fragment implements Observer {

	/**
	 * Replaced by the fetched list on success rather than filled in place. The adapter reads this
	 * field on every call, so notifyDataSetChanged is enough to show the new games.
	 */
	private GacObjectList<GameInfo> mGames = GacObject.Factory.createList(GameInfo.class);
	private GridView mGridView;
	private GameListAdapter mGameListAdapter;
	/**
	 * Set when the game request fails and cleared when update starts a retry. After the first
	 * load, this flag is the only trigger for reloading.
	 */
	private boolean dataLoadFail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.defaultCenter().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.rkgk_game_view, container, false);
		mGridView = (GridView) view.findViewById(R.id.game_gridview);

		view.findViewById(R.id.back_btn).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGameListAdapter = new GameListAdapter();
		mGridView.setAdapter(mGameListAdapter);
		loadData();

	}

	/**
	 * Asynchronous fetch through GameModule. A null result or a null game list is ignored, leaving
	 * the current list and grid as they were.
	 */
	private void loadData() {

		GameModule.getGames(new DefaultHttpRequestCallback<GamesResult>() {

			@Override
			public void onSuccess(GamesResult result) {
				if (result != null && result.getGameList() != null) {
					mGames = result.getGameList();
					mGameListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				super.onFailure(restCode, throwable);
				dataLoadFail = true;
			}

		});

	}

	@Override
	public void onDestroy() {
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only NotificationItem payloads are handled, and anything else sent through the centre is
		// ignored.
		if (data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			switch (item.getType()) {
			case NotificationItem.TYPE_CHANGE_TAB: {
				// reload the game list when its tab is shown after a failed load
				int tabIndex = (Integer) item.getMessage();
				// The message must be an Integer or the cast above throws. Clearing the flag once
				// the request is started means later tab switches do nothing unless another
				// failure sets it again.
				if (dataLoadFail && tabIndex == 4) {
					loadData();
					dataLoadFail = false;
				}
				break;
			}
			default:
				break;
			}
		}

	}

	class ViewHolder {
		private TextView gameNameTV;
		private ImageView gameIconIV;
	}

	/**
	 * Lays out every game followed by one extra my-game cell. With 5 games, getCount returns 6:
	 * positions 0 to 4 are GAME_TYPE and position 5 is MYGAME_TYPE. With no games, the single cell
	 * is the my-game one.
	 */
	class GameListAdapter extends BaseAdapter {

		public static final int GAME_TYPE = 0;
		public static final int MYGAME_TYPE = 1;

		@Override
		public int getCount() {
			return mGames.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (getCount() == 1 || position == (mGames.size())) ? MYGAME_TYPE : GAME_TYPE;
		}

		@Override
		public Object getItem(int position) {
			// The trailing my-game cell has no backing data, so it yields null.
			return position < mGames.size() ? mGames.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Two view types let the grid recycle each kind separately. A non-null convertView of
			// GAME_TYPE therefore carries a ViewHolder tag, and one of MYGAME_TYPE already has its
			// click listener.
			final int type = getItemViewType(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				switch (type) {
				case GAME_TYPE:
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_game_gridview_item, null);

					// Fixed cell size of getPixels(70) by getPixels(80), the same as in
					// myGameView.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AppUtils.getPixels(70, getActivity()),
							AppUtils.getPixels(80, getActivity()));
					convertView.setLayoutParams(lp);

					viewHolder.gameNameTV = (TextView) convertView.findViewById(R.id.game_name_iv);
					viewHolder.gameIconIV = (ImageView) convertView.findViewById(R.id.game_icon_iv);

					convertView.setTag(viewHolder);

					break;
				case MYGAME_TYPE:
					convertView = myGameView();
					break;
				}
			} else {
				switch (type) {
				case GAME_TYPE:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				case MYGAME_TYPE:
					break;
				}
			}

			switch (type) {
			case GAME_TYPE:

				GameInfo gameInfo = mGames.get(position);
				final ImageView imageView = viewHolder.gameIconIV;
				final String iconUrl = gameInfo.getIcon();
				// Clearing the bitmap stops a recycled cell from showing the previous game's icon
				// while the new one loads.
				imageView.setImageBitmap(null);
				// The URL string becomes the view's tag so the load callback can tell whether this
				// cell has since been rebound to another game.
				imageView.setTag(iconUrl);
				ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						// Compares by reference against the same String object set as the tag
						// above. If the cell was recycled, its tag is a different object and the
						// late bitmap is dropped. The activity check skips work once the fragment
						// is detached, since getPixels needs the activity.
						if (getActivity() != null && imageView.getTag() == iconUrl) {
							imageView.setImageBitmap(ImageUtil.toRoundCorner(bitmap,
									AppUtils.getPixels(5, getActivity())));
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});

				viewHolder.gameNameTV.setText(gameInfo.getName());

				final String packageName = gameInfo.getPackageFileName();
				final String downloadUrl = gameInfo.getAndroidUrl();
				final String appId = gameInfo.getAppid();

				convertView.setOnClickListener(new SoundClickListener() {
					@Override
					public void onSoundClick(View v) {
						// Installed games are launched directly, and any launch error is only
						// printed. Otherwise the game's introduction dialog is shown for its app
						// id.
						if (AppUtils.isAppInstalled(getActivity(), packageName)) {
							try {
								AppUtils.startAppByPackageName(getActivity(), packageName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							final GameIntroduceFragment gameIntroduceDialog = GameIntroduceFragment.newInstance(appId);
							gameIntroduceDialog.show(ft, "game_introduce");
						}
					}
				});
				break;
			case MYGAME_TYPE:

				break;
			}
			return convertView;
		}

		/**
		 * Builds the my-game cell once with its click listener attached, which is why getView does
		 * nothing more for this type when the cell is reused.
		 */
		private View myGameView() {
			View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_my_game_collect, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AppUtils.getPixels(70, getActivity()),
					AppUtils.getPixels(80, getActivity()));
			convertView.setLayoutParams(lp);
			convertView.setOnClickListener(new SoundClickListener() {
				@Override
				public void onSoundClick(View v) {
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					final MyGameFragment gameIntroduceDialog = MyGameFragment.newInstance();
					gameIntroduceDialog.show(ft, "my_game");
				}
			});

			return convertView;
		}
	}
}
