/*
 * Presents one newly earned medal taken from the launching intent. It plays the achieve sound,
 * runs an enter animation on the root layout, fills in the icon, name and description, and adds
 * one row per reward parsed from the medal's award data. The claim button asks MatchModule for the
 * reward and closes the screen whether the request succeeds or fails, showing a toast on failure.
 * Each finish call then calls show on the shared NewMedalDialogManage, and the back key first
 * clears that manager's list.
 */
package com.gallalia.gk.app.medal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.medal.MedalAward;
import com.gallalia.gk.model.medal.NewAwardInfo;
import com.gallalia.gk.model.medal.NewMedalInfo;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的勋章界面
 * 
 */
public class NewMedalActivity extends FatherFragmentActivity {
    // 勋章图标
    private ImageView medalIcon;
    // 勋章名称
    private TextView medalName;
    // 勋章内容
    private TextView medalContent;
    /**
     * The medal read from intent extras in initData; the claim button sends its id.
     */
    private NewMedalInfo newMedalInfo;
    
    // 动画取出播放动画
    private RelativeLayout animLayout;

    // 新的奖品信息类
    private ArrayList<NewAwardInfo> newAwardInfos;
    // 奖品集合
    private LinearLayout medalAwardLL;
        
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.rkgk_medal_dialog_view);
        
        //初始化动画取出播放动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rkgk_medal_activity_open_enter);
        // The enter animation runs on the layout with id layout; initView must run before
        // initData, because initData writes into the views that initView finds.
        animLayout = (RelativeLayout) findViewById(R.id.layout);
        animLayout.setAnimation(animation);
        animation.start();

        // 初始化勋章
        initView();

        // 初始化勋章信息
        initData();
    }

    /**
     * 初始化
     */
    private void initView() {
        medalIcon = (ImageView) findViewById(R.id.medal_dialog_image);
        medalName = (TextView) findViewById(R.id.medal_dialog_name);
        medalContent = (TextView) findViewById(R.id.medal_dialog_content);
        TextView awardTips = (TextView) findViewById(R.id.medal_dialog_award_tips);
        GKTools.setShadow(awardTips);
        medalAwardLL = (LinearLayout) findViewById(R.id.medal_dialog_award_ll);
    }

    /**
     * 初始化控件信息
     */
    private void initData() {
        ((BiBiApplication) BiBiApplication.getBiBiApplicationContext()).soundPlayer
        .playSound("achieve");
        // 获得传递的信息
        newMedalInfo = (NewMedalInfo) getIntent().getExtras().getBundle("newMedal").getParcelable("newMedal");
        
        // The list is rebuilt on each call; the launching intent must carry a Bundle extra named
        // newMedal, which itself holds the parcelable newMedal read above.
        newAwardInfos = new ArrayList<NewAwardInfo>();
        // No award data means no reward rows. Each array element must be an object with string
        // fields num and url; if parsing fails midway, the rows parsed before the error are kept
        // and the rest are dropped.
        if(newMedalInfo.getAwards() != null){
            try {
                JSONArray jSONArray = new JSONArray(newMedalInfo.getAwards());
                for(int i =0; i < jSONArray.length(); i++){
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    // For example, an element with num "10" later shows as +10 beside its icon.
                    NewAwardInfo newAwardInfo = new NewAwardInfo(jSONObject.getString("num"), jSONObject.getString("url"));
                    newAwardInfos.add(newAwardInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // 初始化奖励信息
        initAwardsView();
        
        // 设置图标
        ImageLoader.getInstance().displayImage(newMedalInfo.getIcon(), medalIcon);
        // 设置名称
        medalName.setText("" + newMedalInfo.getName());
        // 设置勋章内容
        GKTools.setShadow(medalContent);
        medalContent.setText("" + newMedalInfo.getDesc());

        // The claim request is sent on each tap, and both outcomes finish the screen, so a failed
        // claim is not retried from here.
        findViewById(R.id.medal_dialog_btn).setOnClickListener(new SoundClickListener(){

            @Override
            public void onSoundClick(View v) {
                MatchModule.getNewMedalAward(newMedalInfo.getId(), new RestCallback<MedalAward>() {

                    @Override
                    public void onSuccess(MedalAward result) {
                        finish();
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        XLog.e("msg", "restCode:  " + restCode);
                        ToastUtils.showToast("领取奖励失败！", GKClient.getInstance().getApplicationContext());
                        finish();
                    }
                    
                });
            }
            
        });
    }

    /**
     * 添加奖励提示
     */
    private void initAwardsView() {
        // One inflated row per parsed award, in array order, each with a left margin of
        // GKTools.getPixels(this, 8); with no awards the row container stays empty.
        for (NewAwardInfo newAwardInfo : newAwardInfos) {
            View view = View.inflate(this, R.layout.rkgk_medal_dialog_award_layout, null);
            ImageView awardIconIV = (ImageView) view.findViewById(R.id.medal_dialog_award_icon);
            TextView awardNumTV = (TextView) view.findViewById(R.id.medal_dialog_award_num);

            ImageLoader.getInstance().displayImage(newAwardInfo.getUrl(), awardIconIV);
            GKTools.setShadow(awardNumTV);
            awardNumTV.setText("+" + newAwardInfo.getNum());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = GKTools.getPixels(this, 8);
            
            medalAwardLL.addView(view, params);
        }
    }
    
    /**
     * 这里是重写finish方法
     */
    @Override
    public void finish() {
        // super.finish runs first, then show is called on the shared manager; both claim outcomes
        // end up here.
        super.finish();
        NewMedalDialogManage.getInstance().show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the manager's pending medals before the default key handling runs.
            NewMedalDialogManage.getInstance().clear();
        }
        return super.onKeyDown(keyCode, event);
    }
}
