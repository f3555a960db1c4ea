/*
 * Shows the player's physical rewards as a two-row, horizontally scrolling grid. onCreate inflates
 * the layout, wires the back button and requests the list from the server. A non-empty result goes
 * to initViewPager, which finds the two row layouts and calls sortView to spread the items across
 * them; an empty list or a failed request shows the empty-tip text instead. initItemView and
 * initItemData build, fill and scale in each cell, and tapping a cell fetches its detail by order
 * id and opens it in a dialog fragment.
 */
package com.gallalia.gk.app.personalcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.personalcenter.RewardList;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.widget.CustomHScrollView;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

import java.util.List;

/**实物奖品列表 activity
 */
public class RealPrideViewActivity extends FatherFragmentActivity {
	
	ViewGroup mContainer;
	Button mBackBtn;
	TextView mEmptyTip;
	
	/**
	 * Filled only by a successful list request; sortView and initItemView read it, so they must
	 * not run before that.
	 */
	private List<RewardBaseInfo> mRewardList;
	
	LinearLayout mContentLayout1,mContentLayout2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.rkgk_real_reward_main_layout,null);
		 
		mBackBtn = (Button) mContainer.findViewById(R.id.back_btn);
		mEmptyTip = (TextView) mContainer.findViewById(R.id.rkgk_real_reward_empty_tv);
		
		mBackBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				finish();
			}
		});
		// initViewPager looks views up with findViewById on the activity, so setContentView below
		// must have run before the callback arrives.
		getRealRewardInfoFromServer();
		
		setContentView(mContainer);
	}
	
	
	
	private void getRealRewardInfoFromServer(){
		RequestParams params = new RequestParams();
		params.put("method", "entity_reward.get_list");		// 请求实物奖励信息
		
		GKHttpWrapper.get(params, RewardList.class, new RestCallback<RewardList>() {
			
			@Override
			public void onSuccess(RewardList result) {
				mRewardList = result.getRewardList();
				// Zero items is treated like a failed request: no rows are built and only the
				// empty tip shows.
				if (mRewardList.size()>0) {
					initViewPager();
				}else {
					mEmptyTip.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mEmptyTip.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	
	/**
	 * Splits the list into groups of eight. In each group the first four go to the top row and the
	 * next four to the bottom row, so each screen of four columns reads left to right. A leftover
	 * of one to four all goes to the top row; five to seven puts four on top and the rest below.
	 * With 13 items, indices 0–3 go top and 4–7 bottom, then the leftover of 5 puts 8–11 on top
	 * and 12 below.
	 */
	private void sortView(){
		// 将数组进行排序,排好序之后再添加到相应层中
		int mRealPrideSize = mRewardList.size();
		
		int j = 0;
		for(int i=0; i<mRealPrideSize/8; i++){
			
			for (j = 0; j < 4; j++) {
				// 从8个数中取出四个按顺序排列
				initItemView(mRewardList.get(8*i+j), true);
			}
			for (j = 4; j < 8; j++) {
				// 其余4个数按顺序进行排列
				initItemView(mRewardList.get(8*i+j), false);
			}
		}
		
		// 对不足8个数的进行排列
		int moveNum = mRealPrideSize%8;		// 剩下的数目
		if ((moveNum>0)&&(moveNum<=4)) {
			for(int i=0; i<moveNum; i++){
				initItemView(mRewardList.get(mRealPrideSize-moveNum+i), true);
			}
		}
		// moveNum is a remainder of eight, so it never reaches 8 here; in practice this branch
		// covers 5 to 7.
		if ((4<moveNum)&&(moveNum<=8)) {
			for(int i = 0; i<4; i++){
				initItemView(mRewardList.get(mRealPrideSize-moveNum+i), true);
			}
			for(int k=4; k<moveNum; k++){
				initItemView(mRewardList.get(mRealPrideSize-moveNum+k), false);
			}
		}
	}
	
	/**
	 * Builds one cell. It fills the cell, hides it, runs a scale animation on both axes and shows
	 * the cell when that animation ends. The cell goes into the top row when isFirst is true and
	 * into the bottom row otherwise.
	 */
	private void initItemView(RewardBaseInfo rewardBaseInfo, boolean isFirst){
		ViewGroup laytoutItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.rkgk_real_reward_list_item, null);
		initItemData(laytoutItem,rewardBaseInfo);
		
		// Must come after initItemData, which sets the item visible; hiding it afterwards keeps it
		// out of sight until onAnimationEnd.
		laytoutItem.setVisibility(View.INVISIBLE);
		// 缩放动画结束后再显示道具
		AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(laytoutItem, "scaleX", scaleRadio));
        animatorSet.playTogether(ObjectAnimator.ofFloat(laytoutItem, "scaleX", scaleRadio),
        						ObjectAnimator.ofFloat(laytoutItem, "scaleY", scaleRadio));
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				laytoutItem.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		
		// Each cell gets a quarter of the list container's width, the same unit given to the
		// scroll view, so four columns fill one screen.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(view.getWidth()/4, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isFirst) {
			mContentLayout1.addView(laytoutItem, lllp);
		}else {
			mContentLayout2.addView(laytoutItem, lllp);
		}
	}
	
	/**
	 * Set in initViewPager and read by initItemView for cell widths.
	 */
	private View view;
	private void initViewPager(){
		view = findViewById(R.id.rkgk_real_reward_list_ll);
		// 使用自定义的hsv 横向滑动
		CustomHScrollView chsv = (CustomHScrollView) findViewById(R.id.rkgk_real_reward_list_chsv);
		// Same quarter width as each cell in initItemView, so the scroll view steps one column at
		// a time.
		chsv.setEquelWidth(view.getWidth()/4);
		
		// 每一行的内容ll
		mContentLayout1 = (LinearLayout) findViewById(R.id.rkgk_bag_real_content1);
		mContentLayout2 = (LinearLayout) findViewById(R.id.rkgk_bag_real_content2);
		
		sortView();
	}
	
	
	/**
	 * A null info leaves the inflated layout untouched and without a click listener.
	 */
	private void initItemData(View laytoutItem, final RewardBaseInfo info){
		if (info == null) {
			return;
		}
		
		laytoutItem.setVisibility(View.VISIBLE);
		ImageView rewardIcon = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_pic_iv);
		TextView name = (TextView) laytoutItem.findViewById(R.id.real_reward_item_title_tv);
		TextView time = (TextView) laytoutItem.findViewById(R.id.real_reward_item_time_tv);
		ImageView state = (ImageView) laytoutItem.findViewById(R.id.real_reward_item_state_iv);
		
		name.setText(info.getRewardName());
		time.setText(info.getRewardTime());
		
		// 加载实物图标
		ImageLoader.getInstance().displayImage(info.getRewardIcon(), rewardIcon);
		
		// Statuses 0 to 2 share the unmailed badge; any status outside 0–4 leaves whatever image
		// the layout already has.
		switch (info.getRewardStatus()) {
		case 0:
		case 1:
		case 2:		// 显示未邮寄
			state.setImageResource(R.drawable.rkgk_bag_one_unmail_img);
			break;
		case 3:		// 显示已邮寄
			state.setImageResource(R.drawable.rkgk_bag_one_mailed_img);
			break;
		case 4:		// 已拒绝邮寄
			state.setImageResource(R.drawable.rkgk_bag_one_deny_img);
			break;

		default:
			break;
		}
		
		laytoutItem.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(final View v) {
				// The progress dialog is dismissed in both callbacks: after the detail dialog is
				// shown on success, or after the toast on failure.
				final ProgressDialog pDialog = ProgressDialog.newInstance();
				pDialog.setTips("获取数据中");
				pDialog.show();
				
				// The detail is fetched by the item's order id, and the returned object, not the
				// list entry, is passed to the dialog.
				PersonalCenterModule.getRewardDetail(info.getOrderId(), new RestCallback<RewardBaseInfo>() {

					public void onSuccess(final RewardBaseInfo result) {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						RealPrideDialogFragment rpd = RealPrideDialogFragment.newInstance();
						rpd.setData(result);
						rpd.show(ft, "real_pride");
						
						pDialog.dismiss();
					}
					
					public void onFailure(int restCode, Throwable throwable) {
						ToastUtils.showToast("获取数据失败，请重试", v.getContext());
						pDialog.dismiss();
					}
				});
			}
		});
	}
	
}
