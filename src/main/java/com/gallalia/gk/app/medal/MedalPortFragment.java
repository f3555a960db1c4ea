/*
 * Shows the player's medal wall. After the host activity is created, it looks up views in the
 * activity's hierarchy and fetches the medal list through MatchModule behind a progress dialog. It
 * then writes a summary line and inflates one tile per medal into three LinearLayout columns in
 * turn. Tapping a tile reports a new medal as checked and opens a detail dialog. That dialog's
 * views are bound into fields shared by initDialogView and initDialogData, so those two must run
 * in that order on the same inflated view. The row height computed in initView feeds both the
 * scroll view and every tile, so initView has to run before the list arrives.
 */
package com.gallalia.gk.app.medal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.gallalia.gk.widget.CustomVScrollView;
import com.gallalia.gk.widget.ProgressDialog;

public class MedalPortFragment extends Fragment {
    /**
     * These fields, along with the detail image views and progress frame below, hold the views of
     * the latest detail dialog; initDialogView reassigns them on every tap, before initDialogData
     * fills them.
     */
    private TextView contentTV, nameTV, timeTV, progressMsgTV;
    private ImageView bgIV, bgStarIV, bgLightIV, imageIV, upIcon, downIcon, progressFgIV;
    private FrameLayout progressFL;
    /**
     * The detail dialog built last; a tile tap is ignored while it is showing, and the dialog's
     * back button dismisses it.
     */
    private Dialog dialog;
    private TextView failTipTv;
    private TextView mMedalTipTv;
    
    private View mContainer;
    private LinearLayout layout01, layout02, layout03;
    /**
     * Despite its name, this is the pixel height given to each medal tile and to the scroll view's
     * equal-height setting; it stays zero until initView computes it.
     */
    private float width = 0;
    private CustomVScrollView verticalScrollView;
    
    /**
     * Medals from the last successful fetch, in the order their tiles were laid out.
     */
    private GacObjectList<MedalInfo> medalList;
    
    /**
     * Host activity; initView finds all its views through it rather than through the fragment's
     * own root.
     */
    private FragmentActivity context;
    
    /**
     * MedalPortFragment的工厂函数
     * 
     * @return MedalPortFragment
     */
    static MedalPortFragment newInstance() {
        MedalPortFragment fragment = new MedalPortFragment();
        return fragment;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // context must be set before initView and initData, which both use it.
        context = getActivity();
        
        // initView must come first, because the fetch callback writes into views and uses the row
        // height that initView sets up.
        initView();
        
        initData();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so that the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.rkgk_medal_layout, container, false);
    }
    
    private void init(){
        failTipTv = (TextView)context.findViewById(R.id.medal_fail_tip_tv);
        failTipTv.setVisibility(View.GONE);
        
        Button back_btn = (Button) context.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                context.finish();
            }
        });
    }
    
    private void initView() {
        // The failure tip starts hidden, and only onFailure in initData reveals it.
        failTipTv = (TextView)context.findViewById(R.id.medal_fail_tip_tv);
        failTipTv.setVisibility(View.GONE);
        
        Button back_btn = (Button) context.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                context.finish();
            }
        });
        
        mContainer = context.findViewById(R.id.rkgk_real_reward_list_ll);
        layout01 = (LinearLayout)context.findViewById(R.id.medal_content1);
        layout02 = (LinearLayout)context.findViewById(R.id.medal_content2);
        layout03 = (LinearLayout)context.findViewById(R.id.medal_content3);
        upIcon = (ImageView)context.findViewById(R.id.rkgk_medal_listview_upicon);
        downIcon = (ImageView)context.findViewById(R.id.rkgk_medal_listview_downicon);
        
        verticalScrollView = (CustomVScrollView) context.findViewById(R.id.vertical_list_view);
        // Any state other than 0 to 3 leaves both arrows as they were.
        verticalScrollView.setOnScrollStateChangedListener(new CustomVScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(int state) {
                // 根据滚动状态显示上下箭头
                switch (state) {
                    case 0:
                        upIcon.setVisibility(View.INVISIBLE);
                        downIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        upIcon.setVisibility(View.VISIBLE);
                        downIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        upIcon.setVisibility(View.INVISIBLE);
                        downIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        upIcon.setVisibility(View.VISIBLE);
                        downIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // The space left after the title bar and a further GKTools.getPixels(context, 100) is
        // split into four rows; for example, screenHeight 1080, title 90 and 150 from getPixels
        // leave 840, so each row gets 210.
        width = FatherFragmentActivity.screenHeight - getResources().getDimensionPixelSize(R.dimen.match_title_height) - GKTools.getPixels(context, 100);
        width = width / 4;
        // The same value becomes each tile's height in processView, so the scroll view and the
        // tiles share one row height.
        verticalScrollView.setEquelHeight((int)width);
        
        mMedalTipTv = (TextView) context.findViewById(R.id.medal_tip_tv);
    }
    
    private void initData() {
        XLog.i("msg", "------------initData port--------------");
        
        // The progress dialog is dismissed as the first step in both callbacks.
        final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
        mProgressDialog.setTips(getString(R.string.rkgk_wait));
        mProgressDialog.show();
        MatchModule.getMedalList(new RestCallback<MedalListResult>() {
            @Override
            public void onSuccess(MedalListResult result) {
                mProgressDialog.dismiss();
                
                // For example, 5 of 20 obtained with a rank percentage of 30 gives
                // 已获得5/20,超过了30%的玩家, drawn with fake bold text.
                String tips = "已获得" + result.getAchieveMyNum() + "/" + result.getAchieveMaxNum() + ",超过了" + result.getAchieveRankPer() + "%的玩家";
                mMedalTipTv.getPaint().setFakeBoldText(true);
                mMedalTipTv.setText(tips);
                medalList = result.getAchieves();
                // A null or empty list adds no tiles and leaves the columns empty.
                if(medalList != null && medalList.size() > 0){
                    for(int i = 0; i < medalList.size(); i++){
                        // Index modulo 3 deals tiles round-robin: items 0, 3 and 6 go to the first
                        // column, and items 1, 4 and 7 to the second.
                        processView(medalList.get(i), i % 3);
                    }
                }
            }
            
            @Override
            public void onFailure(int restCode, Throwable throwable) {
                mProgressDialog.dismiss();
                XLog.e("msg", "restCode:" + restCode);
                // Only the failure path reveals this tip; the summary line and the columns keep
                // whatever they held.
                failTipTv.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Builds one tile for medalInfo and appends it to the column chosen by code (0, 1 or 2); a
     * null medal, or a code outside that range, puts nothing on screen.
     */
    private void processView(final MedalInfo medalInfo , int code){
        if(medalInfo != null){
            // Inflated without a parent, so the layout params set below decide the tile's size in
            // its column.
            FrameLayout view = (FrameLayout) FrameLayout.inflate(context, R.layout.rkgk_medal_item, null);
            final ImageView newIV = (ImageView) view.findViewById(R.id.medal_item_new);
            ImageView imageIV = (ImageView) view.findViewById(R.id.medal_item_image);
            TextView nameTV = (TextView) view.findViewById(R.id.medal_item_text);
            
            ImageLoader.getInstance().displayImage(medalInfo.getIcon(), imageIV);
            GKTools.setShadow(nameTV);
            nameTV.setText(medalInfo.getName());
            
            // The new marker shows only for a medal that is both new and obtained.
            if (medalInfo.getNew() && medalInfo.getIsGet()) {
                newIV.setVisibility(View.VISIBLE);
            } else {
                newIV.setVisibility(View.INVISIBLE);
            }
            
            view.setOnClickListener(new SoundClickListener() {
                @Override
                public void onSoundClick(View view) {
                    // Taps are ignored while a detail dialog is already showing, so quick repeated
                    // taps open only one dialog at a time.
                    if (dialog == null || !dialog.isShowing()) {
                        // For a new medal the server is told it was checked, and the marker is
                        // hidden at once without waiting for the reply; both callbacks do nothing.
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
                    
                }
                
            });
            // The width wraps the tile; the height is the row height from initView.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  (int)width);
            switch(code){
                case 0:
                    layout01.addView(view, params);
                    break;
                case 1:
                    layout02.addView(view, params);
                    break;
                case 2:
                    layout03.addView(view, params);
                    break;
            }
        }
    }
    
    /**
     * 显示勋章详情
     * 
     * @param medalInfo 勋章详情
     */
    private void showAwardsDialog(MedalInfo medalInfo) {
        // Any exception from inflating, binding or showing is printed here instead of reaching the
        // click handler, including a getGetTime value that is not a number.
        try {
            View view = View.inflate(context, R.layout.rkgk_medal_detail_layout, null);
            // Views are bound before data because initDialogData writes through the fields that
            // initDialogView sets.
            initDialogView(view);
            initDialogData(medalInfo);
            dialog = new Dialog(context, R.style.MedalAwardDialog);
            // Title removal has to be requested before setContentView, or the window rejects it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // The size is fixed: GKTools.getPixels(context, 300) wide, and the title-bar height
            // plus GKTools.getPixels(context, 243) high.
            p.width = GKTools.getPixels(context, 300);
            p.height = getResources().getDimensionPixelSize(R.dimen.match_title_height) + GKTools.getPixels(context, 243);
            dialog.getWindow().setAttributes(p);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Touches outside do not close the dialog; its own back button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Looks up the detail views inside view and stores them in the shared fields, replacing those
     * of any earlier dialog; the back button reads the dialog field at click time, and
     * showAwardsDialog assigns that field only after this runs.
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
        
        GKTools.setShadow(contentTV);
        GKTools.setShadow(timeTV);
        GKTools.setShadow(progressMsgTV);
    }
    
    /**
     * Fills the views from the latest initDialogView call. An obtained medal gets the enabled name
     * background, the star and light layers, a spinning background and its grant date; an
     * unobtained one hides those and shows a progress bar when a maximum is set.
     */
    private void initDialogData(MedalInfo medalInfo) {
        ImageLoader.getInstance().displayImage(medalInfo.getIcon(), imageIV);
        contentTV.setText(medalInfo.getDesc());
        if (medalInfo.getIsGet()) {
            bgStarIV.setVisibility(View.VISIBLE);
            bgLightIV.setVisibility(View.VISIBLE);
            nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_enable);
            // Going from 0 to 72000 degrees over 1,000,000 ms is 200 turns about the centre, one
            // every 5 seconds; repeating forever with a linear interpolator keeps the speed
            // constant.
            RotateAnimation bgAnim = new RotateAnimation(0, 72000, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            bgAnim.setDuration(1000000);
            bgAnim.setRepeatCount(Animation.INFINITE);
            bgAnim.setInterpolator(new LinearInterpolator());
            bgIV.setAnimation(bgAnim);
            bgAnim.start();
            
            // getGetTime is parsed as a whole number and scaled by 1000 before formatting; a
            // non-numeric value throws NumberFormatException, which showAwardsDialog catches.
            long time = Long.parseLong(medalInfo.getGetTime()) * 1000;
            timeTV.setText("授予时间:" + DateUtils.formatDate(time, "yyyy年MM月dd日"));
            timeTV.setVisibility(View.VISIBLE);
            
            progressFL.setVisibility(View.INVISIBLE);
        } else {
            bgStarIV.setVisibility(View.INVISIBLE);
            bgLightIV.setVisibility(View.INVISIBLE);
            nameTV.setBackgroundResource(R.drawable.rkgk_medal_detail_name_bg_disable);
            bgIV.setVisibility(View.INVISIBLE);
            timeTV.setVisibility(View.INVISIBLE);
            
            // A maximum of zero or less hides the bar, which also keeps the division below from
            // running with a zero divisor.
            if (medalInfo.getProgressBarMax() > 0) {
                ViewGroup.LayoutParams layoutParams = progressFgIV.getLayoutParams();
                // The fill scales to 200 units at full progress; for example, 3 of 8 gives 200 * 3
                // / 8 = 75 before GKTools.getPixels converts it.
                layoutParams.width = GKTools.getPixels(context, 200 * medalInfo.getProgressBarMy() / medalInfo.getProgressBarMax());
                progressFgIV.setLayoutParams(layoutParams);
                
                progressMsgTV.setText(medalInfo.getProgressBarMy() + "/" + medalInfo.getProgressBarMax());
                
                progressFL.setVisibility(View.VISIBLE);
            } else {
                progressFL.setVisibility(View.INVISIBLE);
            }
        }
        
        // The name is set in both branches, centred, and a layout pass is requested after the
        // background change.
        nameTV.setText(medalInfo.getName());
        nameTV.setGravity(Gravity.CENTER);
        nameTV.requestLayout();
    }
    
}
