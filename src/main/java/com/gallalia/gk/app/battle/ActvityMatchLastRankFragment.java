/*
 * Shows the ranking from the previous round of a match as a translucent full-screen dialog for one
 * competition system id. newInstance puts the id into the arguments, and onCreate reads it back.
 * onActivityCreated shows a progress dialog, asks MatchModule for the last ranking and attaches
 * the list adapter. On success the callback replaces the shared matchResults field and notifies
 * the adapter, which reads that field on every call. It also shows a no-data hint or the player's
 * own rank when they apply.
 */
package com.gallalia.gk.app.battle;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.match.ActivityMatchLastRank;
import com.gallalia.gk.model.match.ActivityMatchResult;
import com.gallalia.gk.widget.ProgressDialog;

public class ActvityMatchLastRankFragment extends DialogFragment {

    /**
     * Starts as an empty list so getCount returns 0 until the response arrives; onSuccess swaps in
     * a new list rather than appending to this one.
     */
    private GacObjectList<ActivityMatchResult> matchResults = GacObject.Factory.createList(ActivityMatchResult.class);

    private ListView mListView;
    private TextView mMyRankTV;
    private TextView mNodataTV;

    private MatchResultAdapter mMatchResultAdapter;
    private String mCompetitionSystemId;

    /**
     * The key "competitionSystemId" must match the one read in onCreate; keeping the id in the
     * argument Bundle lets it survive fragment recreation.
     */
    public static ActvityMatchLastRankFragment newInstance(String competitionSystemId) {
        ActvityMatchLastRankFragment giftDialogFragment = new ActvityMatchLastRankFragment();

        Bundle args = new Bundle();
        args.putString("competitionSystemId", competitionSystemId);
        giftDialogFragment.setArguments(args);

        return giftDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment was built through newInstance, so other
        // ways of creating it fail here.
        mCompetitionSystemId = getArguments().getString("competitionSystemId");

        // 去背景
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rkgk_actvity_match_last_rank_layout, container, false);

        mListView = (ListView) view.findViewById(R.id.last_rank_lv);
        mMyRankTV = (TextView) view.findViewById(R.id.my_rank_tv);
        mNodataTV = (TextView) view.findViewById(R.id.nodata_tv);

        // The back button only dismisses the dialog; no result is passed back.
        view.findViewById(R.id.back_btn).setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                ActvityMatchLastRankFragment.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress dialog is dismissed in both onSuccess and onFailure, so it does not stay on
        // screen whichever way the request ends.
        final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
        mProgressDialog.setTips(getString(R.string.rkgk_wait));
        mProgressDialog.show();

        // 获取上期排名
        MatchModule.getLastActivityMatchRank(mCompetitionSystemId,new DefaultHttpRequestCallback<ActivityMatchLastRank>(){
            @Override
            public void onSuccess(ActivityMatchLastRank mResult) {
                mProgressDialog.dismiss();

                // Only the field reference changes; this works because the adapter reads
                // matchResults on every call, so notifyDataSetChanged picks up the new list.
                matchResults =mResult.getActivityMatchResult();
                mMatchResultAdapter.notifyDataSetChanged();
                // An empty result swaps the list for the no-data text; nothing sets these
                // visibilities back, so they stay that way for this dialog.
                if(matchResults.size()==0){
                    // 无数据时显示提示
                    mNodataTV.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

                // The player's own rank is shown only when the server sends non-empty text, and it
                // is parsed as HTML so markup in it renders as styling.
                if (mResult.getMyRank().length()>0) {
                    mMyRankTV.setVisibility(View.VISIBLE);
                    mMyRankTV.setText(Html.fromHtml(mResult.getMyRank()));
                }

            }
            @Override
            public void onFailure(int restCode, Throwable throwable) {
                // The default failure handling runs first; the list stays at whatever it held
                // before, so it is empty on a first load.
                super.onFailure(restCode, throwable);
                mProgressDialog.dismiss();
            }
        });

        // The adapter is bound here, after the request has been issued; onSuccess calls
        // notifyDataSetChanged on this same instance.
        mMatchResultAdapter = new MatchResultAdapter();
        mListView.setAdapter(mMatchResultAdapter);
    }

    /**
     * 上期比赛排名列表
     */
    class MatchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows whichever list matchResults currently points to.
            return matchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            private ImageView rankIV;
            private ImageView avatarIV;
            private TextView rankTV;
            private TextView nicknameTV;
            private TextView rewardTV;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row is inflated only when no recycled view is offered; its child views are cached
            // in a ViewHolder stored as the tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_activity_match_last_rank_item, null);

                viewHolder = new ViewHolder();
                viewHolder.rankIV = (ImageView) convertView.findViewById(R.id.rkgk_rank_iv);
                viewHolder.avatarIV = (ImageView) convertView.findViewById(R.id.rkgk_avatar_iv);
                viewHolder.rankTV = (TextView) convertView.findViewById(R.id.rkgk_rank_tv);
                viewHolder.nicknameTV = (TextView) convertView.findViewById(R.id.rkgk_nickname_tv);
                viewHolder.rewardTV = (TextView) convertView.findViewById(R.id.rkgk_reward_tv);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 数据更新
            ActivityMatchResult matchResult = matchResults.get(position);

            // Rows 0 to 2 show the first, second and third medal images and hide the number; every
            // other row shows position + 1 (position 3 shows "4"). Each branch sets both
            // visibilities because a recycled row may still hold the previous row's state.
            if (position == 0) {
                viewHolder.rankIV.setVisibility(View.VISIBLE);
                viewHolder.rankIV.setImageResource(R.drawable.rkgk_topboard_first_img);
                viewHolder.rankTV.setVisibility(View.INVISIBLE);

            } else if (position == 1) {
                viewHolder.rankIV.setVisibility(View.VISIBLE);
                viewHolder.rankIV.setImageResource(R.drawable.rkgk_topboard_second_img);
                viewHolder.rankTV.setVisibility(View.INVISIBLE);

            } else if (position == 2) {
                viewHolder.rankIV.setVisibility(View.VISIBLE);
                viewHolder.rankIV.setImageResource(R.drawable.rkgk_topboard_third_img);
                viewHolder.rankTV.setVisibility(View.INVISIBLE);

            } else {
                viewHolder.rankIV.setVisibility(View.INVISIBLE);
                viewHolder.rankTV.setVisibility(View.VISIBLE);
                viewHolder.rankTV.setText(String.valueOf(position + 1));
            }

            // ImageLoader fetches the avatar from its URL string asynchronously and fills the
            // recycled ImageView when the image is ready.
            ImageLoader.getInstance().displayImage(matchResult.getAvatar(), viewHolder.avatarIV);
            viewHolder.nicknameTV.setText(matchResult.getNickname());
            viewHolder.rewardTV.setText(matchResult.getGotReward());

            return convertView;
        }
    }
}
