/*
 * Shows the user's games as a grid inside a full-screen dialog. onActivityCreated attaches an
 * adapter over an empty list and requests the games; a successful reply replaces the list and
 * refreshes the grid, while a null result or null list leaves it unchanged. Each cell loads its
 * game icon, rounds its corners and checks that the cell still belongs to the same game before
 * setting it. Tapping a cell launches the game if its package is installed, and otherwise opens
 * its download URL.
 */
package com.gallalia.gk.app.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

/**
 * 我的游戏选项卡
 */
public class MyGameFragment extends DialogFragment {
    public static final int MORE_TYPE_FEEDBACK = 0;
    public static final int MORE_TYPE_HELP = 1;
    public static final int MORE_TYPE_ABOUT = 2;

    private GridView mGridView;
    private GameListAdapter mGameListAdapter;
    /**
     * Starts empty so the grid shows no cells until the request returns; replaced by reference in
     * onSuccess.
     */
    private GacObjectList<GameInfo> mGames = GacObject.Factory.createList(GameInfo.class);

    /**
     * Takes no arguments, so there is no state to restore beyond what onActivityCreated fetches
     * again.
     */
    public static MyGameFragment newInstance() {
        MyGameFragment mMyGameFragment = new MyGameFragment();
        return mMyGameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built; the theme makes it full-screen without a
        // title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rkgk_my_game_layout, container, false);
        mGridView = (GridView) view.findViewById(R.id.game_gridview);
        view.findViewById(R.id.back_btn).setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                //返回键
                MyGameFragment.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGameListAdapter = new GameListAdapter();

        mGridView.setAdapter(mGameListAdapter);

        GameModule.getMyGames(new DefaultHttpRequestCallback<GamesResult>() {
            @Override
            public void onSuccess(GamesResult result) {
                // The guard keeps the previous list, which is empty on first load, instead of
                // assigning null, which would make getCount throw.
                if (result == null || result.getGameList() == null) {
                    return;
                }
                // GameListAdapter reads mGames on every call, so swapping the reference and
                // notifying is enough to rebuild the grid.
                mGames = result.getGameList();
                mGameListAdapter.notifyDataSetChanged();
            }
        });

    }

    class GameListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent drops the root's layout params, so explicit
                // AbsListView.LayoutParams from getPixels for 70 by 80 size each cell.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_game_gridview_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(70, getActivity()),
                        AppUtils.getPixels(80, getActivity())));
                viewHolder.gameNameTV = (TextView) convertView.findViewById(R.id.game_name_iv);
                viewHolder.gameIconIV = (ImageView) convertView.findViewById(R.id.game_icon_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GameInfo gameInfo = mGames.get(position);
            final ImageView imageView = viewHolder.gameIconIV;
            // Clearing the drawable stops a recycled cell from showing the previous game's icon
            // while the new one loads.
            imageView.setImageDrawable(null);
            // The tag marks which GameInfo this ImageView currently shows; the load callback
            // compares against it.
            imageView.setTag(gameInfo);
            // loadImage delivers the bitmap to the listener instead of binding it to a view, so
            // the code can round it and drop stale results itself.
            ImageLoader.getInstance().loadImage(gameInfo.getIcon(), new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // If the cell was recycled for another game during the load, the tag is a
                    // different object (compared by reference) and the late bitmap is discarded.
                    if (imageView.getTag() != gameInfo) {
                        return;
                    }
                    // Rounds the corners with a radius from AppUtils.getPixels for 5 before
                    // display.
                    imageView.setImageBitmap(ImageUtil.toRoundCorner(bitmap, AppUtils.getPixels(5, getActivity())));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
            });
            viewHolder.gameNameTV.setText(gameInfo.getName());
            // Captured per position so each cell's click handler acts on its own game even after
            // the views are recycled.
            final String packageName = gameInfo.getPackageFileName();
            final String downloadUrl = gameInfo.getAndroidUrl();
            convertView.setOnClickListener(new SoundClickListener() {
                @Override
                public void onSoundClick(View v) {
                    // Checking for an installed package comes first, so an installed game is
                    // launched rather than downloaded again.
                    if (AppUtils.isAppInstalled(getActivity(), packageName)) {

                        // A failure to start the app is printed and otherwise ignored, so the tap
                        // has no visible effect.
                        try {
                            AppUtils.startAppByPackageName(getActivity(), packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (downloadUrl != null) {
                        //游戏未安装，跳转到浏览器下载
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(downloadUrl));
                        getActivity().startActivity(intent);
                    }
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
            return mGames.get(position);
        }

        @Override
        public int getCount() {
            return mGames.size();
        }

        /**
         * Caches the cell's two child views so recycled cells skip the findViewById lookups.
         */
        class ViewHolder {
            private ImageView gameIconIV;
            private TextView gameNameTV;
        }
    }
}
