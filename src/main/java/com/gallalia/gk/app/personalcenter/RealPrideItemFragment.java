/*
 * Shows one page of up to three reward entries and opens the detail dialog for the entry the user
 * taps. The owner first calls setDatas with the full list and this page's number, which copies up
 * to three items into fixed slots. onCreateView then inflates the page and fills each occupied
 * slot's item view. Tapping an item fetches fresh detail by order id through PersonalCenterModule.
 * The result is passed to a new RealPrideDialogFragment, while a progress dialog covers the wait.
 */
package com.gallalia.gk.app.personalcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

import java.util.List;

public class RealPrideItemFragment extends Fragment {

	private int index;
	/**
	 * Slot i maps to item view i+1 on the page. A null slot leaves its item view exactly as the
	 * layout defines it.
	 */
	private RewardBaseInfo[]	mDatas	= new RewardBaseInfo[3];

	public static RealPrideItemFragment newInstance(int index) {
		RealPrideItemFragment newFragment = new RealPrideItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to page 0 when the argument is missing.
		index = getArguments().getInt("index", 0);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_real_reward_viewpager_onepage_layout, container, false);
		initData(view);
		return view;
	}

	/**
	 * setDatas must run before the view is created, because only the slots filled by then are
	 * drawn.
	 */
	private void initData(View view) {
		if (mDatas[0] != null) {
			View laytoutItem1 = view.findViewById(R.id.real_reward_item1);
			initItemData(laytoutItem1, mDatas[0]);
		}
		if (mDatas[1] != null) {
			View laytoutItem2 = view.findViewById(R.id.real_reward_item2);
			initItemData(laytoutItem2, mDatas[1]);
		}
		if (mDatas[2] != null) {
			View laytoutItem3 = view.findViewById(R.id.real_reward_item3);
			initItemData(laytoutItem3, mDatas[2]);
		}
	}

	private void initItemData(View laytoutItem, final RewardBaseInfo info) {
		if (info != null) {
			laytoutItem.setVisibility(View.VISIBLE);
			ImageView rewardIcon = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_pic_iv);
			TextView name = (TextView) laytoutItem.findViewById(R.id.real_reward_item_title_tv);
			TextView time = (TextView) laytoutItem.findViewById(R.id.real_reward_item_time_tv);
			ImageView state = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_state_iv);

			name.setText(info.getRewardName());
			time.setText(info.getRewardTime());

			ImageLoader.getInstance().displayImage(info.getRewardIcon(), rewardIcon);

			// Statuses 0, 1 and 2 share one state image, while 3 and 4 each get their own. Any
			// other value leaves the image as the layout sets it.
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
			}
			laytoutItem.setOnClickListener(new SoundClickListener(){
	            @Override
	            public void onSoundClick(View v) {
					// The progress dialog is dismissed in both callbacks, so it never outlives the
					// request.
					final ProgressDialog pDialog = ProgressDialog.newInstance();
					pDialog.setTips("获取数据中");
					pDialog.show();
	            	// Detail is fetched again by order id, not taken from the list item, so the
	            	// dialog shows the server's current status.
	            	PersonalCenterModule.getRewardDetail(info.getOrderId() , new RestCallback<RewardBaseInfo>() {
	        			@Override
	        			public void onSuccess(RewardBaseInfo result) {
							// A reply that arrives after the fragment is detached only closes the
							// progress dialog.
							if (RealPrideItemFragment.this.getActivity() == null) {
								pDialog.dismiss();
								return;
							}
							FragmentManager fragmentManager = RealPrideItemFragment.this.getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							RealPrideDialogFragment newFragment = RealPrideDialogFragment.newInstance();
							newFragment.setData(result);
							// A new dialog is created on every tap and shown under the tag
							// "real_pride".
							newFragment.show(ft, "real_pride");
							pDialog.dismiss();
	        			}

	        			@Override
	        			public void onFailure(int restCode,  Throwable throwable) {
	        				ToastUtils.showToast("获取数据失败，请重试", v.getContext());
							pDialog.dismiss();
	        			}
	        		});
	            }
	        });

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns the slot array itself, so changes made by the caller change what this page draws.
	 */
	public RewardBaseInfo[] getDatas() {
		return mDatas;
	}

	// Fills the three slots of page "index" from the list, starting at index * 3
	public void setDatas(List<RewardBaseInfo> mRewardList, int index) {
		for (int i = 0; i < 3; i++) {
			// Example: with page index 2 and a list of 7, position 6 fills slot 0. Positions 7 and
			// 8 are out of range, so slots 1 and 2 keep their earlier values, which are null on a
			// fresh instance.
			if (index * 3 + i < mRewardList.size()) {
				mDatas[i] = mRewardList.get(index * 3 + i);
			}
		}

	}

}
