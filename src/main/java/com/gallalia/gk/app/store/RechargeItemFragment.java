/*
 * One page of the recharge store, showing up to three items in fixed slots. The page index comes
 * from the fragment arguments and selects items index*3 to index*3+2 from the list held by the
 * hosting RechargeActivity. Slots past the end of the list are hidden. Each shown slot gets its
 * own RechargeClickListener, attached to both its price button and the whole row. The fragment
 * must be hosted by RechargeActivity, because the item list is read through a cast to that class.
 */
package com.gallalia.gk.app.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.store.RechargeInfo;
import com.gallalia.gk.model.store.RechargeInfoItem;

public class RechargeItemFragment extends Fragment {

    /**
     * Zero-based page number; page 2 covers list positions 6, 7 and 8.
     */
    private int index;

    /**
     * The index is kept in the arguments bundle, so it is still there when the fragment is
     * recreated and onCreate reads it back.
     */
    public static RechargeItemFragment newInstance(int index) {
        RechargeItemFragment newFragment = new RechargeItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Throws ClassCastException if the fragment is attached to any activity other than
     * RechargeActivity.
     */
    private RechargeInfo getRechargeInfo() {
        return ((RechargeActivity) getActivity()).getRechargeInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to page 0.
        index = getArguments().getInt("index", 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rkgk_bargain_exchange_item, container, false);
        initData(view);
        return view;
    }

    private void initData(View view) {

        GacObjectList<RechargeInfoItem> rechargeInfoItems = getRechargeInfo().getInfo();
        int itemCount = canDisplayCount(rechargeInfoItems);
        View laytoutItem1 = view.findViewById(R.id.item1);
        View laytoutItem2 = view.findViewById(R.id.item2);
        View laytoutItem3 = view.findViewById(R.id.item3);
        // canDisplayCount returns 1, 2 or 3. The slots are filled in order and the unused ones are
        // made INVISIBLE, so they still take up layout space.
        if (itemCount == 1) {
            initItemData(laytoutItem1, rechargeInfoItems.get(index * 3), index * 3);
            laytoutItem2.setVisibility(View.INVISIBLE);
            laytoutItem3.setVisibility(View.INVISIBLE);
        } else if (itemCount == 2) {
            initItemData(laytoutItem1, rechargeInfoItems.get(index * 3), index * 3);
            initItemData(laytoutItem2, rechargeInfoItems.get(index * 3 + 1), index * 3 + 1);
            laytoutItem3.setVisibility(View.INVISIBLE);
        } else if (itemCount == 3) {
            initItemData(laytoutItem1, rechargeInfoItems.get(index * 3), index * 3);
            initItemData(laytoutItem2, rechargeInfoItems.get(index * 3 + 1), index * 3 + 1);
            initItemData(laytoutItem3, rechargeInfoItems.get(index * 3 + 2), index * 3 + 2);
        }
    }

    private void initItemData(View laytoutItem, RechargeInfoItem rechargeInfoItem, int position) {

        RechargeClickListener payListener = new RechargeClickListener(rechargeInfoItem, getActivity());

        TextView bcoin = (TextView) laytoutItem.findViewById(R.id.bcoin);
        ImageView bcoin_icon = (ImageView) laytoutItem.findViewById(R.id.bcoin_icon);
        Button require = (Button) laytoutItem.findViewById(R.id.require);
        ImageView label = (ImageView) laytoutItem.findViewById(R.id.label);
        // The label image is loaded only for a non-null, non-empty URL; otherwise the label view
        // keeps what the layout gave it.
        if (rechargeInfoItem.getLabelUrl() != null && !rechargeInfoItem.getLabelUrl().equals("")) {
            ImageLoader.getInstance().displayImage(rechargeInfoItem.getLabelUrl(), label);
        }

        bcoin.setText(rechargeInfoItem.getBcoin() + "酷币");

        // The same rmb field is shown with a money sign for type 0 and a diamond label for type 1;
        // for other types the button keeps its layout text.
        if (rechargeInfoItem.getType() == 0) {
            require.setText("¥ " + String.valueOf(rechargeInfoItem.getRmb()));
        } else if (rechargeInfoItem.getType() == 1) {
            require.setText("蓝钻 " + String.valueOf(rechargeInfoItem.getRmb()));
        }

        // Both the button and the whole row share one listener, so a tap on either has the same
        // effect.
        require.setOnClickListener(payListener);
        laytoutItem.setOnClickListener(payListener);
        // change icon
        bcoin_icon.setImageResource(getImg(rechargeInfoItem.getBcoin()));

    }

    private int getImg(int bcoin) {
        int bcoinIcon;
        if (bcoin <= 10000) {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_1;
        } else if (bcoin <= 50000 && bcoin > 10000) {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_2;
        } else if (bcoin <= 100000 && bcoin > 50000) {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_3;
        } else {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_4;
        }
        return bcoinIcon;
    }

    // 返回当前可显示的数量
    private int canDisplayCount(GacObjectList<RechargeInfoItem> rechargeInfoItems) {
        // Computes the number of pages as ceil(size/3). Only the last page can be short, and only
        // when size is not a multiple of three. With 7 items there are 3 pages: pages 0 and 1 show
        // 3 items, and page 2 shows 7 % 3 = 1. With 6 items every page shows 3.
        int count = (int) Math.ceil(rechargeInfoItems.size() / (double) 3);
        return index >= count - 1 && (rechargeInfoItems.size() % 3 != 0) ? (rechargeInfoItems.size() % 3) : 3;
    }

}
