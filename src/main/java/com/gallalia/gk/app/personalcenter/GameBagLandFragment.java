/*
 * Shows the user's bag in one of two modes, game items or real rewards, chosen by the
 * "isShowGameItem" intent extra (default true) and switched with two tab buttons. Each switch
 * clears the content area and fetches the list for the current mode: "bag.bag_list" is parsed by
 * hand from JSON into GameItemInfo objects, and "entity_reward.get_list" arrives as a RewardList.
 * On success, initViewPager inflates a horizontal scroll container, and sortView deals the items
 * into two rows, four per row for every group of eight. Tapping a game item of type 3 fetches a
 * lottery and opens ScratchCardActivity. Type 4 shows an info popup with a speaker send button,
 * and other types show the popup without it. Tapping a reward fetches its detail and shows it in
 * RealPrideDialogFragment.
 */
package com.gallalia.gk.app.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.bulletin.SpeakerActivity;
import com.gallalia.gk.app.scratch.ScratchCardActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BulletinModule;
import com.gallalia.gk.logic.EventModule;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.bulletin.SpeakerLastMsgListResult;
import com.gallalia.gk.model.personalcenter.GameItemInfo;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.personalcenter.RewardList;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.widget.CustomHScrollView;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ShaderTextView;
import com.gallalia.gk.widget.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up through the hosting activity, so the fragment's layout must be attached
 * before init runs.
 */
public class GameBagLandFragment extends Fragment {

    //当前活动的Activity
    private FragmentActivity context;
    private Button mRealRewardBtn;
    private Button mGameItemBtn;
    private Button mBackBtn;
    private ShaderTextView mTitle;

    //实物奖励
    protected GacObjectList<RewardBaseInfo> mRewardList;
    //游戏物品
    private ArrayList<GameItemInfo> mGameItemList;
    //内容区域根View
    private LinearLayout view;
    //每个Item的宽度
    private float width;
    /**
     * Row containers: the first holds items 0–3 of each group of eight, the second holds items
     * 4–7.
     */
    private LinearLayout mContentLayout1, mContentLayout2;
    //数据为空或加载失败时的提示
    private TextView mEmptyTip;
    //窗口
    PopupWindow popupWindow;
    //是否展示游戏物品
    private boolean isShowGameItem;

    protected ProgressDialog mDialog;

    static GameBagLandFragment newInstance() {
        return new GameBagLandFragment();
    }

    /**
     * init runs here rather than in onCreateView because it finds views through the activity,
     * which can see the fragment's views only once they are attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        init();
    }

    /**
     * 初始化界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rkgk_game_bag_layout, container, false);
    }

    /**
     * 初始化数据
     */
    private void init() {
        mTitle = (ShaderTextView) context.findViewById(R.id.rkgk_bag_title);
        mGameItemBtn = (Button) context.findViewById(R.id.rkgk_game_bag_btn_game_item);
        mGameItemBtn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                // Guard so clicking the tab already shown does not trigger a reload.
                if (!isShowGameItem) {
                    isShowGameItem = true;
                    initView();
                }
            }
        });
        mRealRewardBtn = (Button) context.findViewById(R.id.rkgk_game_bag_btn_real_reward);
        mRealRewardBtn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                if (isShowGameItem) {
                    isShowGameItem = false;
                    initView();
                }
            }
        });
        mBackBtn = (Button) context.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                context.finish();
            }
        });
        mEmptyTip = (TextView) context.findViewById(R.id.rkgk_game_bag_empty_tv);

        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle; a bundle without the key selects game items.
        isShowGameItem = context.getIntent().getExtras().getBoolean("isShowGameItem", true);
        initView();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        mEmptyTip.setVisibility(View.INVISIBLE);
        // Clearing the previous content keeps the two lists from stacking; view stays null until
        // the first successful load assigns it.
        if (view != null) {
            view.removeAllViews();
        }
        if (isShowGameItem) {
            mTitle.setText("游戏物品 ");
            mGameItemBtn.setSelected(true);
            mRealRewardBtn.setSelected(false);
            getGameItemFromServer();
        } else {
            mTitle.setText("获得的物品列表");
            mGameItemBtn.setSelected(false);
            mRealRewardBtn.setSelected(true);
            getRealRewardInfoFromServer();
        }
    }

    /**
     * 从服务器读取游戏物品
     */
    private void getGameItemFromServer() {
        // The dialog is dismissed on both success and failure.
        final ProgressDialog pDialog = ProgressDialog.newInstance();
        pDialog.setTips("获取数据中");
        pDialog.show();

        RequestParams params = new RequestParams();
        params.put("method", "bag.bag_list");
        GKHttpWrapper.get(params, GacRestObject.class, new RestCallback<GacRestObject>() {
            @Override
            public void onFailure(int restCode, Throwable throwable) {
                pDialog.dismiss();
                mEmptyTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(GacRestObject result) {
                pDialog.dismiss();
                try {
                    // A missing "bag_list" key throws JSONException, which is caught below and
                    // shown as the empty tip.
                    JSONArray array = result.getInnerJSONObject().getJSONArray("bag_list");
                    if (array != null && array.length() > 0) {
                        // The list is replaced on every load, not appended to.
                        mGameItemList = new ArrayList<GameItemInfo>();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject one = array.getJSONObject(i);
                            // Any missing field throws, which aborts the whole list. num is
                            // converted to a String for display.
                            GameItemInfo info = new GameItemInfo(one.getString("function"), String.valueOf(one.getInt("num")), one.getString("expired"), one.getString("name"), one.getString("icon"), one.getInt("type"));
                            mGameItemList.add(info);
                        }

                        initViewPager();
                    } else {
                        mEmptyTip.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mEmptyTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 从服务器读取实物奖品
     */
    private void getRealRewardInfoFromServer() {

        final ProgressDialog pDialog = ProgressDialog.newInstance();
        pDialog.setTips("获取数据中");
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("method", "entity_reward.get_list");
        GKHttpWrapper.get(params, RewardList.class, new RestCallback<RewardList>() {
            @Override
            public void onSuccess(RewardList result) {
                pDialog.dismiss();
                mRewardList = result.getRewardList();
                // Only a non-empty list builds the item views; an empty one shows the tip.
                if (mRewardList.size() > 0) {
                    initViewPager();
                } else {
                    mEmptyTip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                pDialog.dismiss();
                mEmptyTip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 构建内容区域并填充物品列表
     */
    private void initViewPager() {
        // Each load adds a fresh container to this layout, and initView removes it again on the
        // next switch.
        view = (LinearLayout) context.findViewById(R.id.rkgk_game_bag_list_ll);
        if (view != null) {
            LinearLayout itemContainer = (LinearLayout) View.inflate(context, R.layout.rkgk_game_bag_layout_container, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.addView(itemContainer, params);

            CustomHScrollView chsv = (CustomHScrollView) itemContainer.findViewById(R.id.rkgk_game_bag_list_chsv);
            // Item width is the screen width minus the left and right content margins and twice
            // the pixel value GKTools.getPixels returns for 6, divided by four so four items fit
            // across. For example, a 1280 screen with 40 margins and a value of 12 gives
            // 1280-40-40-24 = 1176, then 1176/4 = 294.
            width = FatherFragmentActivity.screenWidth
                    - getResources().getDimensionPixelSize(R.dimen.exchange_content_margin_left)
                    - getResources().getDimensionPixelSize(R.dimen.exchange_content_margin_right)
                    - GKTools.getPixels(context, 6) * 2;
            width /= 4f;
            chsv.setEquelWidth((int) width);

            mContentLayout1 = (LinearLayout) itemContainer.findViewById(R.id.rkgk_game_bag_list_content1);
            mContentLayout2 = (LinearLayout) itemContainer.findViewById(R.id.rkgk_game_bag_list_content2);

            sortView();
        }
    }

    /**
     * The size and element both follow the current mode, so the list for that mode must already be
     * loaded.
     */
    private int getSize() {
        return isShowGameItem ? mGameItemList.size() : mRewardList.size();
    }

    /**
     * Returns Object; initItemView casts it back using the same isShowGameItem flag.
     */
    private Object get(int i) {
        return isShowGameItem ? mGameItemList.get(i) : mRewardList.get(i);
    }

    /**
     * 对View进行分类
     */
    private void sortView() {
        // Full groups of eight send items 0–3 to row one and 4–7 to row two. The remainder ii =
        // size % 8 then adds up to four items to row one, and anything past four to row two. With
        // 11 items, the group of eight fills both rows and ii = 3 adds items 8–10 to row one. With
        // 13 items, ii = 5 adds items 8–11 to row one and item 12 to row two.
        int numColumns = getSize();

        for (int i = 0; i < numColumns / 8; ++i) {
            for (int j = 0; j < 4; ++j) {
                initItemView(get(i * 8 + j), true);
            }
            for (int j = 4; j < 8; ++j) {
                initItemView(get(i * 8 + j), false);
            }
        }
        int ii = numColumns % 8;

        if (ii > 0 && ii <= 4) {
            for (int i = 0; i < ii; ++i) {
                initItemView(get(numColumns - ii + i), true);
            }
        }

        if (4 < ii && ii <= 8) {
            for (int i = 0; i < 4; ++i) {
                initItemView(get(numColumns - ii + i), true);
            }
            for (int i = 4; i < ii; ++i) {
                initItemView(get(numColumns - ii + i), false);
            }
        }
    }

    /**
     * 根据接口返回给item的数据来加载应该加载的内容区域里面的子View
     *
     * @param flag 为true时加入第一行，否则加入第二行
     */
    private void initItemView(Object info, boolean flag) {
        // The flag chooses the target row, while isShowGameItem chooses the layout and the binder.
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewGroup one;
        if (isShowGameItem) {
            one = (ViewGroup) inflater.inflate(R.layout.rkgk_bag_game_item_layout, null);
            initGameItemData(one, (GameItemInfo) info);
        } else {
            one = (ViewGroup) inflater.inflate(R.layout.rkgk_real_reward_list_item, null);
            initRealAwardItemData(one, (RewardBaseInfo) info);
        }

        // Each cell has the computed item width and half the list container's current height, so
        // the two rows share that height.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams((int) width, view.getHeight() / 2);
        if (flag) {
            mContentLayout1.addView(one, lllp);
        } else {
            mContentLayout2.addView(one, lllp);
        }

    }

    /**
     * 游戏物品Item
     */
    private void initGameItemData(View laytoutItem, final GameItemInfo info) {
        if (info != null) {
            TextView gameItemName = (TextView) laytoutItem.findViewById(R.id.rkgk_bag_game_item_name);
            ImageView gameItemImage = (ImageView) laytoutItem.findViewById(R.id.rkgk_bag_game_item_image);
            TextView gameItemNum = (TextView) laytoutItem.findViewById(R.id.rkgk_bag_game_item_num);

            gameItemName.setText(info.getName());
            ImageLoader.getInstance().displayImage(info.getIcon(), gameItemImage);
            gameItemNum.setText(info.getNum());

            laytoutItem.setOnClickListener(new SoundClickListener() {
                @Override
                public void onSoundClick(View v) {
                    // The dialog is kept in mDialog so the callbacks can close it through
                    // closeDialog.
                    if (info.getType() == 3) { // 刮刮卡
                        mDialog = ProgressDialog.newInstance();
                        mDialog.show();
                        EventModule.getLottery(true, new DefaultHttpRequestCallback<GacRestObject>() {
                            @Override
                            public void onFailure(int restCode, Throwable throwable) {
                                super.onFailure(restCode, throwable);
                                closeDialog();
                            }

                            @Override
                            public void onSuccess(GacRestObject result) {
                                closeDialog();
                                Intent intent = new Intent(context, ScratchCardActivity.class);
                                // The lottery JSON is passed as a string extra, and the bag screen
                                // then finishes.
                                intent.putExtra("lottery", result.getInnerJSONObject().toString());
                                startActivity(intent);
                                context.finish();
                            }
                        });
                    } else if (info.getType() == 4) { // 可发送喇叭消息的物品
                        displayPopwindow(info, true);
                    } else { // 其他物品类型
                        displayPopwindow(info, false);
                    }
                }
            });
        }
    }

    /**
     * 实物奖品Item
     */
    private void initRealAwardItemData(View laytoutItem, final RewardBaseInfo info) {
        if (info != null) {
            laytoutItem.setVisibility(View.VISIBLE);
            ImageView rewardIcon = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_pic_iv);
            TextView name = (TextView) laytoutItem.findViewById(R.id.real_reward_item_title_tv);
            TextView time = (TextView) laytoutItem.findViewById(R.id.real_reward_item_time_tv);
            ImageView state = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_state_iv);

            name.setText(info.getRewardName());
            time.setText(info.getRewardTime());
            ImageLoader.getInstance().displayImage(info.getRewardIcon(), rewardIcon);

            // Statuses 0–2 share the unmailed image, 3 means mailed and 4 means denied; any other
            // value keeps the layout's default image.
            switch (info.getRewardStatus()) {
                case 0:
                case 1:
                case 2:
                    state.setImageResource(R.drawable.rkgk_bag_one_unmail_img);
                    break;
                case 3:
                    state.setImageResource(R.drawable.rkgk_bag_one_mailed_img);
                    break;
                case 4:
                    state.setImageResource(R.drawable.rkgk_bag_one_deny_img);
                    break;
                default:
                    break;
            }

            laytoutItem.setOnClickListener(new SoundClickListener() {
                @Override
                public void onSoundClick(View v) {
                    final ProgressDialog pDialog = ProgressDialog.newInstance();
                    pDialog.setTips("获取数据中");
                    pDialog.show();
                    // Detail is fetched by order id. On success it is shown as a dialog fragment
                    // tagged "real_pride"; the progress dialog is dismissed on both paths.
                    PersonalCenterModule.getRewardDetail(info.getOrderId(), new RestCallback<RewardBaseInfo>() {
                        @Override
                        public void onSuccess(RewardBaseInfo result) {
                            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
                            RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
                            newFragment.setData(result);
                            newFragment.show(ft, "real_pride");
                            pDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                            // The clicked view supplies the context for the toast.
                            ToastUtils.showToast("获取数据失败，请重试", v.getContext());
                            pDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * item中的动画监听
     */
    private class ItemAnimatorListener implements Animator.AnimatorListener {
        /**
         * Makes the given item view visible when its animation ends; the other callbacks do
         * nothing.
         */
        ViewGroup one = null;

        public ItemAnimatorListener(ViewGroup one) {
            super();
            this.one = one;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            one.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    /**
     * 显示游戏物品信息
     *
     * @param flag 是否支持发布消息
     */
    private void displayPopwindow(final GameItemInfo info, boolean flag) {

        // The popup window is built once and reused until it is dismissed; its width is
        // AppUtils.getPixels(300) and its height wraps the content.
        RelativeLayout popRL = null;
        if (popupWindow == null) {
            popRL = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rkgk_game_item_popup_layout, null);
            popupWindow = new PopupWindow(popRL, AppUtils.getPixels(300, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView name = (TextView) popRL.findViewById(R.id.rkgk_game_item_name_tv);
        // Each field shows a fixed label, and the item value is appended after it.
        name.setText("名  称：");
        name.append(info.getName());

        TextView num = (TextView) popRL.findViewById(R.id.rkgk_game_item_num_tv);
        num.setText("数  量：");
        num.append(info.getNum());

        TextView function = (TextView) popRL.findViewById(R.id.rkgk_game_item_function_tv);
        function.setText("功  能：");
        function.append(info.getFunction());

        TextView expired = (TextView) popRL.findViewById(R.id.rkgk_game_item_expire_tv);
        expired.setText("有 效 期：");
        expired.append(info.getExpired());

        // The flag is true only for type 4 items. It reveals a send button that fetches the latest
        // speaker messages, then opens SpeakerActivity with their JSON.
        if (flag) {
            Button btn = (Button) popRL.findViewById(R.id.speaker_send_btn);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new SoundClickListener() {
                @Override
                public void onSoundClick(View v) {
                    BulletinModule.getSpeakerLastMsg(new DefaultHttpRequestCallback<SpeakerLastMsgListResult>() {
                        @Override
                        public void onFailure(int restCode, Throwable throwable) {
                            // Failure falls through to the default callback's handling; nothing
                            // else happens here.
                            super.onFailure(restCode, throwable);
                        }

                        @Override
                        public void onSuccess(SpeakerLastMsgListResult result) {
                            Intent intent = new Intent(context, SpeakerActivity.class);
                            intent.putExtra("speakermsg", result.getInnerJSONObject().toString());
                            startActivity(intent);
                        }
                    });
                }
            });
        }

        popRL.findViewById(R.id.rkgk_game_item_close_iv).setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Being focusable and outside-touchable, with a background drawable set below, lets taps
        // outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // 设置popWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 在窗体中居中显示
        popupWindow.showAtLocation((View) getView().findViewById(R.id.rkgk_game_bag_list_ll), Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field makes the next call build a new window.
                popupWindow = null;
            }
        });
    }
}
