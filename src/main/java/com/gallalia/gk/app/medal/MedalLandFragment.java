/*
 * Shows the landscape medal list. Once the host activity is created, it looks up views through the
 * activity and requests the medal list from MatchModule while a progress dialog is shown. It then
 * lays the medals out in two horizontal rows of fixed-width cells. Tapping a cell marks a new
 * medal as checked and opens a detail dialog built from the same detail layout the detail activity
 * uses. The dialog's view fields are shared and rebound each time a dialog opens, so only the
 * latest dialog's views are held.
 */
package com.gallalia.gk.app.medal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.medal.MedalInfo;
import com.gallalia.gk.model.medal.MedalListResult;
import com.gallalia.gk.tools.DateUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.CustomHScrollView;
import com.gallalia.gk.widget.ProgressDialog;

/**
 * 勋章
 */
public class MedalLandFragment extends Fragment{

	/**
	 * Hidden at start and shown only when the medal request fails.
	 */
	private TextView failTipTv;
	/**
	 * Holds the most recent detail dialog; clicks check it so that a second dialog does not open
	 * while one is showing.
	 */
	private Dialog dialog;
	
	private FragmentActivity context;
	
	private View mContainer;
	private LinearLayout layout01;
	private LinearLayout layout02;
	
	/**
	 * Holds the last list received; it is replaced on each successful response.
	 */
	private GacObjectList<MedalInfo> medalList;

	private CustomHScrollView horizontalScrollView;
	private TextView mMedalTipTv;
	/**
	 * Cell width in pixels, shared by every medal item: a quarter of the screen width once both
	 * content margins are removed.
	 */
	private float width;
	
	static MedalLandFragment newInstance() {
		return new MedalLandFragment();
	}
	
	/**
	 * Views are looked up through the activity rather than the inflated root, so this must run
	 * after the layout from onCreateView is attached. initView must come before initData because
	 * the request callbacks write to those views.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity();
		initView();
		initData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.rkgk_medal_layout, container, false);
		
		return root;
	}
	
	private void initView(){
		failTipTv = (TextView) context.findViewById(R.id.medal_fail_tip_tv);
		failTipTv.setVisibility(View.GONE);
		Button back_btn = (Button)context.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new SoundClickListener() {
				@Override
				public void onSoundClick(View v) {
					context.finish();
				}
			});
		
		mContainer = context.findViewById(R.id.rkgk_real_reward_list_ll);
		
		layout01 = (LinearLayout) context.findViewById(R.id.medal_content1);
		layout02 = (LinearLayout) context.findViewById(R.id.medal_content2);
		horizontalScrollView = (CustomHScrollView) context.findViewById(R.id.horizontal_list_view);
		XLog.i("msg", "-1---- width:  "+mContainer.getWidth()/4);
		// Example: on a 1280-pixel screen with margins of 40 and 40, width = 1200 / 4 = 300, so
		// four cells fill the visible row. Float division keeps the fraction until the int casts.
		width = (FatherFragmentActivity.screenWidth - getResources().getDimensionPixelSize(R.dimen.exchange_content_margin_left)
				- getResources().getDimensionPixelSize(R.dimen.exchange_content_margin_right))/4f;
		// setEquelWidth receives the truncated cell width, the same int cast used for each cell's
		// layout params in processView.
		horizontalScrollView.setEquelWidth((int)width);
		mMedalTipTv = (TextView) context.findViewById(R.id.medal_tip_tv);
		
	}
	
	private void initData(){
		
		// The progress dialog is dismissed in both callbacks, so it stays up until the request
		// finishes either way.
		final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
		mProgressDialog.setTips(getString(R.string.rkgk_wait));
		mProgressDialog.show();
		
		XLog.i("msg", "------------initData land--------------");
		MatchModule.getMedalList(new RestCallback<MedalListResult>() {
			@Override
			public void onSuccess(MedalListResult result) {
				mProgressDialog.dismiss();
				// The summary line is set before the list is checked, so it appears even when no
				// medals are returned.
				String tips = "已获得"+result.getAchieveMyNum()+"/"+result.getAchieveMaxNum()+",超过了"+result.getAchieveRankPer()+"%的玩家";
				TextPaint tp = mMedalTipTv.getPaint(); 
				tp.setFakeBoldText(true);
				mMedalTipTv.setText(tips);
				
				medalList = result.getAchieves();
				// A null or empty list leaves both rows empty and does not show the failure tip.
				if(medalList!=null && medalList.size()>0){
					int numColumns = medalList.size();
					// 每 8 个一组：前 4 个放第一行，后 4 个放第二行
					for(int i=0; i<numColumns/8; i++){
						for(int j=0; j<4; j++){
							processView(medalList.get(i*8+j), true);
						}
						for(int j=4; j<8; j++){
							processView(medalList.get(i*8+j), false);
						}
					}
					// Leftover medals start at numColumns - remain. For 19 medals that is index 16
					// with remain 3, so indices 16-18 go to the first row.
					int remain = numColumns%8;
					if(remain>0 && remain<=4){
						for(int i=0; i<remain; i++){
							processView(medalList.get(numColumns-remain+i), true);
						}
					}
					// remain is at most 7 here. With 14 medals remain is 6, so indices 8-11 go to
					// the first row and 12-13 to the second.
					if(4<remain && remain<=8){
						for(int i=0; i<4; i++){
							processView(medalList.get(numColumns-remain+i), true);
						}
						for(int i=4; i<remain; i++){
							processView(medalList.get(numColumns-remain+i), false);
						}
					}
				}
				
			}
			@Override
			public void onFailure(int restCode, Throwable throwable) {
				mProgressDialog.dismiss();
				XLog.e("msg", "restCode:"+restCode);
				failTipTv.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Builds one medal cell, wires its click and appends it to the chosen row. A null entry adds
	 * nothing, so the later cells in that row shift left.
	 */
	private void processView(final MedalInfo medalInfo, boolean isFirstRow) {
		if (medalInfo != null) {
			FrameLayout view = (FrameLayout) FrameLayout.inflate(context,
					R.layout.rkgk_medal_item, null);
			final ImageView newIV = (ImageView) view.findViewById(R.id.medal_item_new);
			ImageView imageIV = (ImageView) view.findViewById(R.id.medal_item_image);
			TextView nameTV = (TextView) view.findViewById(R.id.medal_item_text);
			
			ImageLoader.getInstance().displayImage(medalInfo.getIcon(), imageIV);

			GKTools.setShadow(nameTV);
			nameTV.setText(medalInfo.getName());
			
			// The new badge shows only for medals that are both new and earned.
			if (medalInfo.getNew() && medalInfo.getIsGet()) {
				// 显示new
				newIV.setVisibility(View.VISIBLE);
			}else {
				newIV.setVisibility(View.INVISIBLE);
			}
			
			view.setOnClickListener(new SoundClickListener(){
	
				@Override
				public void onSoundClick(View v) {
					
					// Ignores taps while the previous detail dialog is still on screen.
					if (dialog == null || !dialog.isShowing()) {
						// 判断是否是new
						if (medalInfo.getNew()) {
							MatchModule.setMedalChecked(medalInfo.getAchieveId(), new RestCallback<GacRestObject>() {
								
								@Override
								public void onSuccess(GacRestObject result) {
									
								}
								
								@Override
								public void onFailure(int restCode, Throwable throwable) {
									
								}
							});
							newIV.setVisibility(View.INVISIBLE);
						}
						showAwardsDialog(medalInfo);
					}
					
				}});
			
			
			// 设置显示数据
			XLog.i("msg", "-2---- width:  "+mContainer.getWidth()/4);
			// Each cell gets the shared truncated width and wraps its content height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(isFirstRow){
				layout01.addView(view,params);
			}else{
				layout02.addView(view, params);
			}
		}
	}
	
	/**
	 * dialog中的 背景图片
	 */
	private ImageView bgIV, bgStarIV, bgLightIV;
	/**
	 * dialog中的 勋章图标
	 */
	private ImageView imageIV;
	/**
	 * dialog中的 勋章名称
	 */
	private TextView nameTV;
	/**
	 * dialog中的 勋章文字描述
	 */
	private TextView contentTV;
	/**
	 * dialog中的 勋章时间
	 */
	private TextView timeTV;

	/**
	 * dialog中的 勋章进度
	 */
	private FrameLayout progressFL;
	private ImageView progressFgIV;
	private TextView progressMsgTV;
	
	/**
	 * dialog 提示框，点击勋章后的提示框
	 * 
	 * @param medalInfo
	 *            MedalInfo 勋章信息
	 */
	private void showAwardsDialog(MedalInfo medalInfo) {

		// Any exception while building the dialog, such as a non-numeric grant time in
		// initDialogData, is caught and printed, and the tap then opens nothing.
		try {
			View view = View.inflate(context, R.layout.rkgk_medal_detail_layout, null);
			// The view fields must be bound before initDialogData writes to them. Both steps run
			// before the Dialog exists, so the view is filled first and then set as its content.
			initDialogView(view);
			initDialogData(medalInfo);
			
			dialog = new Dialog(context, R.style.MedalAwardDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			// The width is 300 passed through GKTools.getPixels, and the height is the title-bar
			// dimension plus 243 converted the same way. These attributes are applied before
			// setContentView and show.
			p.width = GKTools.getPixels(context, 300);
			p.height = getResources().getDimensionPixelSize(R.dimen.match_title_height) + GKTools.getPixels(context, 243);
			dialog.getWindow().setAttributes(p);
			dialog.setContentView(view);
			// A transparent window background means only the inflated layout's own drawables are
			// visible.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Outside taps do not close the dialog; the layout's back button dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebinds the shared dialog view fields to the newly inflated view. The back button dismisses
	 * whatever the dialog field holds when it is tapped, which is the dialog created right after
	 * this call.
	 */
	private void initDialogView(View view) {
		Button backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dialog.dismiss();
			}
		});

		bgIV = (ImageView) view.findViewById(R.id.medal_detail_bg_iv);
		bgStarIV = (ImageView) view.findViewById(R.id.medal_detail_bg_star);
		bgLightIV = (ImageView) view.findViewById(R.id.medal_detail_bg_light);
		imageIV = (ImageView) view.findViewById(R.id.medal_detail_image_iv);
		nameTV = (TextView) view.findViewById(R.id.medal_detail_medalname_tv);
		contentTV = (TextView) view.findViewById(R.id.medal_detail_medalcontent_tv);
		timeTV = (TextView) view.findViewById(R.id.medal_detail_medaltime_tv);

		progressFL = (FrameLayout) view.findViewById(R.id.medal_detail_progress);
		progressFgIV = (ImageView) view.findViewById(R.id.medal_detail_progress_fg);
		progressMsgTV = (TextView) view.findViewById(R.id.medal_detail_progress_msg);

		// 设置TextView 阴影
		GKTools.setShadow(contentTV);
		GKTools.setShadow(timeTV);
		GKTools.setShadow(progressMsgTV);

	}
	
	/**
	 * Follows the same rules as the detail activity's data step but reads from MedalInfo. An
	 * earned medal spins the background and shows a date; an unearned one shows progress only when
	 * its maximum is positive.
	 */
	private void initDialogData(MedalInfo medalInfo) {
		ImageLoader.getInstance().displayImage(medalInfo.getIcon(), imageIV);
		// 文字描述
		contentTV.setText(medalInfo.getDesc());

		if (medalInfo.getIsGet()) {
			// 已获得
			bgStarIV.setVisibility(View.VISIBLE);
			bgLightIV.setVisibility(View.VISIBLE);
			// 图标名称
			nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_enable);

			// 背景动画
			RotateAnimation bgAnim = new RotateAnimation(0, 72000,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// 72000 degrees over 1,000,000 ms turns the background once every 5 seconds at
			// constant speed.
			bgAnim.setDuration(1000000);// 设置动画持续时间
			bgAnim.setRepeatCount(Animation.INFINITE);
			LinearInterpolator lin = new LinearInterpolator();
			bgAnim.setInterpolator(lin);
			bgIV.setAnimation(bgAnim);
			bgAnim.start();

			// getGetTime is treated as seconds. parseLong throws on null or non-numeric text, and
			// the catch in showAwardsDialog absorbs that.
			long time = Long.parseLong(medalInfo.getGetTime()) * 1000L;
			timeTV.setText("授予时间:"
					+ DateUtils.formatDate(time, "yyyy年MM月dd日"));
			timeTV.setVisibility(View.VISIBLE);

			// 获得进度条
			progressFL.setVisibility(View.INVISIBLE);
		} else {
			// 未获得
			bgStarIV.setVisibility(View.INVISIBLE);
			bgLightIV.setVisibility(View.INVISIBLE);
			// 图标名称
			nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_disable);

			bgIV.setVisibility(View.INVISIBLE);
			// 时间
			timeTV.setVisibility(View.INVISIBLE);
			// 未获得显示进度
			if (medalInfo.getProgressBarMax() > 0) {
				// With 7 of 20, 7 * 200 / 20 = 70 goes to getPixels. Integer division drops
				// remainders, so 1 of 3 gives 66.
				android.view.ViewGroup.LayoutParams layoutParams = progressFgIV
						.getLayoutParams();
				// 200代表dialog中进度条背景宽度,200x代表x百分比
				layoutParams.width = GKTools.getPixels(context, medalInfo.getProgressBarMy() * 200
						/ medalInfo.getProgressBarMax());
				progressFgIV.setLayoutParams(layoutParams);
				progressMsgTV.setText(medalInfo.getProgressBarMy() + "/" + medalInfo.getProgressBarMax());
				progressFL.setVisibility(View.VISIBLE);
			} else {
				// 不显示进度
				progressFL.setVisibility(View.INVISIBLE);
			}
		}

		// The name is set last in both branches and laid out again centred.
		nameTV.setText(medalInfo.getName());
		nameTV.setGravity(Gravity.CENTER);
		nameTV.requestLayout();

	}
	
}
