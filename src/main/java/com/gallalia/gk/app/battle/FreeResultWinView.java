/*
 * Builds the victory screen for a free match entirely in code, placing every child at design
 * coordinates scaled by the activity's ratios, with separate coordinates for portrait and
 * landscape. Construction lays out the static layers and starts a scale-in on the win image. When
 * that scale-in ends, a background task rolls the coin balance up from its pre-match value, and
 * reward flags slide in if the result carries rewards. When the roll finishes or a tap cancels it,
 * the exit and replay buttons appear and a win-streak badge is added. Star bursts chain through
 * one shared animator set until recycle clears its listener.
 */
package com.gallalia.gk.app.battle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.scratch.RainView;
import com.gallalia.gk.battle.BattleCenter;
import com.gallalia.gk.battle.FailedSignUpDialog;
import com.gallalia.gk.defanimation.AnimationScaleView;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.battle.FreeMatchResult;
import com.gallalia.gk.model.battle.RewardInfo;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.RadianceView;
import com.gallalia.gk.widget.meteor.MeteorRelativeLayout;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three-argument constructor fills the state before initLayout runs, because the layout reads
 * the orientation flag, the coin values and the match result while it builds the views.
 */
public class FreeResultWinView extends FrameLayout {
    /**
     * Match result that supplies the score string, coin reward, IQ and experience changes, reward
     * list, sign-up cost and the raw JSON read for the streak badge.
     */
    private FreeMatchResult mFreeMatchResult;
    /**
     * Coins won this match; the rolling counter climbs by exactly this amount.
     */
    int mAddCoin = 0;
    /**
     * Starting value of the counter, and the balance shown before it starts.
     */
    int mCurrentCoin = 0;
    /**
     * Previous highest win streak, printed on the reward line under the balance.
     */
    int mBestCombo = 0;
    private boolean isPortrait;
    /**
     * Assigned only when the result has a non-empty reward list, just before the flag panel is
     * built from it.
     */
    private GacObjectList<RewardInfo> mRewardInfos;
    /**
     * Kept so a touch can cancel the counter and jump straight to the final balance.
     */
    private ResultRolling mResultRollingTask;
    /**
     * View ids used to find these buttons again when the counter finishes or is cancelled, or when
     * the medal button is pressed.
     */
    public final int CONTINUE_BUTTON = 20001;
    public final int BACK_BUTTON = 20002;
    private ImageView winIv;
    boolean isHighest = true;
    FrameLayout.LayoutParams rllp = null;
    /**
     * Plays one star burst. A non-null value is what lets the end listener chain the next burst,
     * and recycle nulls it.
     */
    AnimatorSet mAnimatorSet;
    RotateAnimation bgAnim;
    /**
     * Scratch params reused across layout methods; each use assigns a fresh object before adding a
     * view.
     */
    FrameLayout.LayoutParams fllp;
    Context context;

    /**
     * Inflation constructor; no orientation is passed, so isPortrait keeps its default false.
     */
    public FreeResultWinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout(context);
    }

    public FreeResultWinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout(context);
    }

    /**
     * Constructor for a real result. The fields are set before initLayout because every layout
     * branch reads isPortrait and the coin values.
     */
    public FreeResultWinView(Context context, FreeMatchResult freeMatchResult, boolean isPortrait) {
        super(context);
        this.context = context;
        XLog.i("msg", "-----------win isPortrait: " + isPortrait);
        mFreeMatchResult = freeMatchResult;
        this.isPortrait = isPortrait;
        mAddCoin = mFreeMatchResult.getAddBcoin();
        // Balance before this match's reward: a stored balance of 1500 with 300 won starts the
        // counter at 1200 and ends it at 1500.
        mCurrentCoin = DataCenter.getDataCenter().getbCoin() - mAddCoin;
        mBestCombo = mFreeMatchResult.getPreHighestWinNum();

        initLayout(context);

    }

    /**
     * Wrap-content params at a design position. The margins are scaled by the axis ratios, so x
     * 100 with radioX 1.5 gives a 150 px left margin.
     */
    private FrameLayout.LayoutParams getNewRLLP(int x, int y)
    {
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
        fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
        fllp.gravity = Gravity.TOP | Gravity.LEFT;
        return fllp;
    }

    /**
     * 获取布局参数
     */
    private FrameLayout.LayoutParams getNewRLLP(int x, int y, int w, int h) {

        // 缩放尺寸
        int scaledW = (w == LayoutParams.WRAP_CONTENT || w == LayoutParams.MATCH_PARENT) ? w
                : (int) (w * FatherFragmentActivity.scaleRadio);
        // Sizes use the single scaleRadio instead of the axis ratios, so art keeps its aspect.
        // WRAP_CONTENT and MATCH_PARENT are negative flags rather than sizes, so they pass through
        // unscaled.
        int scaledH = (h == LayoutParams.WRAP_CONTENT || h == LayoutParams.MATCH_PARENT) ? h
                : (int) (h * FatherFragmentActivity.scaleRadio);

        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(scaledW, scaledH);
        fllp.gravity = Gravity.TOP | Gravity.LEFT;
        fllp.leftMargin = (int) (x * FatherFragmentActivity.radioX);
        fllp.topMargin = (int) (y * FatherFragmentActivity.radioY);
        return fllp;
    }

    /**
     * 计算X的数值
     */
    private int modifyX(int x) {
        // Same horizontal scaling as the margins in getNewRLLP; used for the star start points and
        // travel distances.
        return (int) (x * FatherFragmentActivity.radioX);
    }

    /**
     * 计算y的数值
     */
    private int modifyY(int y) {
        return (int) (y * FatherFragmentActivity.radioY);
    }

    /**
     * Children are added in drawing order, so later views sit on top: background, radiance,
     * decorations, win art, score lines, then buttons. The win image's scale animation triggers
     * the counter and the reward flags.
     */
    private void initLayout(Context context) {
        // 背景流星背景
        MeteorRelativeLayout meteor_bg = (MeteorRelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.rkgk_meter_layout_include, null);
        // Full-size background layer, added first so it draws beneath everything else.
        addView(meteor_bg, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        // 放射背景
        RadianceView bgLightIv2 = new RadianceView(getContext());
        bgLightIv2.setGradientColor(0xfff5ebd8, 0xf5ebd8);
        bgLightIv2.setArcNum(20);
        bgLightIv2.setId(10007);
        // In portrait the radiance sits 160 design units lower. The gravity set below replaces
        // TOP|LEFT; FrameLayout then aligns the view to the top, so the top margin still offsets
        // it.
        if (isPortrait) {
            fllp = getNewRLLP(0, 160, 736, 736);
        } else {
            fllp = getNewRLLP(0, 0, 736, 736);
        }
        fllp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(bgLightIv2, fllp);

        //左上角红色星星
        ImageView iv = new ImageView(context);
        iv.setId(10006);
        // Bitmaps are pre-scaled by scaleRadio and added with wrap-content params, so the image
        // size sets the view size.
        Bitmap bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_red_star, FatherFragmentActivity.scaleRadio);
        iv.setImageBitmap(bitmap);
        if (isPortrait) {
            addView(iv, getNewRLLP(100, 330));
        } else {
            addView(iv, getNewRLLP(338, 70));
        }

        // 右下角蓝色星星
        iv = new ImageView(context);
        iv.setId(10006);
        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_blue_star, FatherFragmentActivity.scaleRadio);
        iv.setImageBitmap(bitmap);
        if (isPortrait) {
            addView(iv, getNewRLLP(330, 370));
        } else {
            addView(iv, getNewRLLP(584, 119));
        }

        //Youwin you

        ImageView youIv = new ImageView(context);
        youIv.setId(10006);
        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_you1, FatherFragmentActivity.scaleRadio);
        youIv.setImageBitmap(bitmap);
        if (isPortrait) {
            fllp = getNewRLLP(380, 424, 200, 160);
        } else {
            fllp = getNewRLLP(660, 173, 200, 160);
        }
        fllp.gravity = Gravity.TOP | Gravity.LEFT;
        addView(youIv, fllp);
        //胜利View
        AnimationScaleView win = new AnimationScaleView(getContext(), 0, 0, 0, "animation/win/win.anu");
        if (isPortrait) {
            fllp = getNewRLLP(210, 280, 320, 380);
        } else {
            fllp = getNewRLLP(446, 13, 320, 380);
        }
        fllp.gravity = Gravity.TOP | Gravity.LEFT;
        addView(win, fllp);

        //胜利
        iv = new ImageView(context);
        iv.setId(10006);
        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_win, FatherFragmentActivity.scaleRadio);
        // Grows from nothing to full size over 500 ms after a 200 ms offset. The pivot is the
        // image's bottom-right corner, 1.0 relative to itself on both axes.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        animation.setStartOffset(200);
        iv.setImageBitmap(bitmap);
        iv.setAnimation(animation);
        if (isPortrait) {
            addView(iv, getNewRLLP(30, 270));
        } else {
            addView(iv, getNewRLLP(336, 31));
        }
        
        // The end callback of this scale-in is where the counter task and the flag panel start.
        animation.setAnimationListener(new Animation.AnimationListener() {
        	 @Override
             public void onAnimationStart(Animation animation) {
             }

             @Override
             public void onAnimationRepeat(Animation animation) {
             }

             @Override
             public void onAnimationEnd(Animation animation) {               
       			 // Runs the counter from the pre-match balance by the coins won; each step is
       			 // written into the balance text by onProgressUpdate.
       			 mResultRollingTask = new ResultRolling();
    	             mResultRollingTask.execute(mCurrentCoin, mAddCoin);
                 
                 XLog.i("msg", "mCurrentCoin:" + mCurrentCoin + " mAddCoin:" + mAddCoin);
                 // Flags show only for a non-null, non-empty reward list.
                 if (mFreeMatchResult.getRewardInfo() != null && mFreeMatchResult.getRewardInfo().size() != 0) {
                     mRewardInfos = mFreeMatchResult.getRewardInfo();
                     showFlagAnimation();

                 }
             }
		});
        
        animation.start();

        //飘带
        AnimationScaleView piaodaiView = new AnimationScaleView(getContext(), 0, 0, 0, "animation/piaodai/piaodai.anu");
        if (isPortrait) {
            fllp = getNewRLLP(0, 552, 707, 195);
        } else {
            fllp = getNewRLLP(0, 276, 884, 195);
        }
        fllp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(piaodaiView, fllp);

        // Adds the balance text with id 10012 that the counter writes to. It exists long before
        // the win animation ends and starts the task.
        showScore();

        // 比赛结果
        TextView tv = new TextView(context);
        tv.setId(10009);
        tv.setTextColor(0xff05cab6);
        // The result string may hold only digits, ':' and ','. Any other character reaches
        // Integer.parseInt and throws NumberFormatException.
        String score = mFreeMatchResult.getResult();
        SpannableStringBuilder builder = new SpannableStringBuilder(score);
        for (int j = 0; j < score.length(); j++) {
            char c = score.charAt(j);

            if (c == ':') {
                bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_per, FatherFragmentActivity.scaleRadio);
            } else if (c == ',') {
                bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_, FatherFragmentActivity.scaleRadio);
            } else {
                int index = Integer.parseInt(String.valueOf(c));
                // Each digit picks its drawable by adding the digit value to one fixed base id, so
                // digit 7 uses the base plus 7.
                bitmap = AppUtils.getScaledBitmap(context, 2130837713 + index, FatherFragmentActivity.scaleRadio);
            }
            // Each character is covered by an image span, so the text shows glyph images while the
            // underlying string keeps the real characters.
            builder.setSpan(new ImageSpan(context, bitmap), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(builder);
        tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
        if (isPortrait) {
            fllp = getNewRLLP(0, 804);
        } else {
            fllp = getNewRLLP(0, 490);
        }
        fllp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(tv, fllp);


        //dialog 气泡 XXX
        TextView tv1 = new TextView(context);
        tv1.setId(20006);
        tv1.setBackgroundResource(R.drawable.rkgk_free_result_task_bg);
        tv1.setTextColor(0xffffffff);
        tv1.setText("获得xxx颗钻石");
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (isPortrait) {
            addView(tv1, getNewRLLP(388, 216, LayoutParams.WRAP_CONTENT, 150));
        } else {
            addView(tv1, getNewRLLP(758, 58, LayoutParams.WRAP_CONTENT, 150));
        }

        // Picks a start point in the middle third of the view. power runs 0.00–0.99, so with a 900
        // px width X falls between 300 and 597.
        float power = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 100.0f / 100.0f;
        int X = (int) (getWidth() / 3 + (getWidth() / 3) * power);
        int Y = (int) (getHeight() / 3 + (getHeight() / 3) * power);
        // Starts the first star burst; each later burst is started by the set's end listener.
        starExplosion(getContext(), X, Y);

        //退出赛场按钮
        Button btn = new Button(context);
        btn.setId(BACK_BUTTON);
        btn.setTextAppearance(getContext(), R.style.ButtonBackground);
        btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btn.setGravity(Gravity.CENTER);
        btn.setText("退出赛场");
        if (isPortrait) {
            addView(btn, getNewRLLP(30, 982, 312, 90));
        } else {
            addView(btn, getNewRLLP(288, 593, 312, 90));
        }
        // Both navigation buttons stay hidden until the counter finishes or is cancelled.
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(mmBackToHallListener);

        //再次参赛按钮

        btn = new Button(context);
        btn.setId(CONTINUE_BUTTON);
        btn.setTextAppearance(getContext(), R.style.ButtonBackground);
        btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btn.setGravity(Gravity.CENTER);
        btn.setText("再次参赛");
        if (isPortrait) {
            addView(btn, getNewRLLP(372, 982, 312, 90));
        } else {
            addView(btn, getNewRLLP(676, 593, 312, 90));
        }
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(mContinueGameListener);

        //获得成就按钮
        btn = new Button(context);
        // Found again by this id in mGetMedalListener, which hides the button once pressed.
        btn.setId(21005);

        btn.setTextAppearance(getContext(), R.style.ButtonBackground);
        btn.setBackgroundResource(R.drawable.rkgk_button_yellow_bg);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btn.setText("获得成就");
        btn.setPadding(0, 0, 0, (int) (20 * FatherFragmentActivity.scaleRadio));
        if (isPortrait) {
            fllp = getNewRLLP(0, 982, 312, 90);
        } else {
            fllp = getNewRLLP(0, 593, 312, 90);
        }
        fllp.gravity = Gravity.CENTER_HORIZONTAL;
        btn.setVisibility(View.INVISIBLE);
        addView(btn, fllp);
        btn.setOnClickListener(mGetMedalListener);
    }

    private OnClickListener mContinueGameListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replay needs the entry cost on hand. A balance below getBcoinRequired shows the
            // sign-up failure dialog. Otherwise the matching screen opens and the current activity
            // is finished, so it is not left underneath.
            if (mFreeMatchResult.getBcoinRequired() > DataCenter.getDataCenter().getbCoin()) {
                FailedSignUpDialog failedSignUpDialog = new FailedSignUpDialog(FatherFragmentActivity.mCurrentActivity, 10005, "", 0, null);
                failedSignUpDialog.show();
            } else {
                Intent intent = new Intent(FreeResultWinView.this.context, MatchingActivity.class);
                FreeResultWinView.this.context.startActivity(intent);
                FatherFragmentActivity.mCurrentActivity.finish();
            }
        }
    };


    /**
     * Adds the win-streak badge with the number centred in it and pops it in: both scales go 2 →
     * 0.5 → 1 over 750 ms. It is called when the counter completes or is cancelled.
     */
    private void addComboWin(int num) {
        RelativeLayout combo = new RelativeLayout(context);
        Bitmap bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_combo_win, FatherFragmentActivity.scaleRadio);
        combo.setBackgroundDrawable(new BitmapDrawable(bitmap));
        if (isPortrait) {
            addView(combo, getNewRLLP(585, 490, 134, 108));
        } else {
            addView(combo, getNewRLLP(873, 226, 168, 136));
        }

        TextView comboTv = new TextView(context);

        TextPaint tp = comboTv.getPaint();
        tp.setFakeBoldText(true);

        tp.setShadowLayer(0.5f, 2, 2, 0xff6f1d18);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Extra right padding of 10 design units widens the view on its right, so the centred
        // number sits slightly left of the badge's middle.
        comboTv.setPadding(comboTv.getPaddingLeft(), comboTv.getPaddingTop(), (int) (comboTv.getPaddingRight() + (10 * FatherFragmentActivity.radioX)), comboTv.getPaddingBottom());
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rllp.topMargin = (int) (15 * FatherFragmentActivity.radioY);
        // The text grows by 15 px from its default size, and portrait then shrinks it to 70%. For
        // example, a 30 px default becomes 45 px, then 31.5 px in portrait.
        comboTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, comboTv.getTextSize() + 15);
        if (isPortrait) {
            comboTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, comboTv.getTextSize() * 0.7f);
        }
        comboTv.setText(String.valueOf(num));
        comboTv.setTextColor(0xffffffff);
        combo.addView(comboTv, rllp);


        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(combo, "scaleX", 2, 0.5f, 1),
                ObjectAnimator.ofFloat(combo, "scaleY", 2, 0.5f, 1)
        );
        set.setDuration(750).start();
    }


    /**
     * Wraps the 'you' bitmap as a one-frame AnimationDrawable shown for 80 ms.
     */
    private AnimationDrawable winYouAnimation() {
        AnimationDrawable ad = new AnimationDrawable();
        Bitmap bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_you1, FatherFragmentActivity.scaleRadio);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        ad.addFrame(bitmapDrawable, 80);

        return ad;
    }


    /**
     * Builds the balance line, the reward line and the level/IQ bar. It uses the pre-match balance
     * so the counter can roll it up from there.
     */
    private void showScore() {

        TextView tv = new TextView(context);
        tv.setId(10012);
        tv.setTextColor(0xff05cab6);
        String score = String.valueOf(mCurrentCoin);
        StringBuffer temp = new StringBuffer(score);
        // Inserts commas from the right. For "1234567" (length 7), i hits 4 and 7, inserting at
        // index 4 and then 1, which gives "1,234,567". Later inserts land further left, so earlier
        // positions stay valid; three digits or fewer get no comma.
        if (score.length() > 3) {
            for (int i = 3; i <= score.length(); i++) {
                if (i % 3 == 1) {
                    temp.insert(score.length() - i + 1, ",");
                }
            }
        }
        // The leading '$' is drawn as the coin icon by the span loop below.
        temp.insert(0, '$');
        score = temp.toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(score);
        Bitmap bitmap;
        for (int j = 0; j < score.length(); j++) {
            char c = score.charAt(j);
            if (c == ':') {
                bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_per, FatherFragmentActivity.scaleRadio);
            } else if (c == ',') {
                bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_num_, FatherFragmentActivity.scaleRadio);
            } else if (c == '$') {
                bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_compliance_bcoin_icon, FatherFragmentActivity.scaleRadio);
            } else {
                int index = Integer.parseInt(String.valueOf(c));
                bitmap = AppUtils.getScaledBitmap(context, 2130837713 + index, FatherFragmentActivity.scaleRadio);
            }
            builder.setSpan(new ImageSpan(context, bitmap), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(builder);
        if (isPortrait) {
            addView(tv, getNewRLLP(0, 558, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            tv.setTextAppearance(context, android.R.style.TextAppearance_Large);

            addView(tv, getNewRLLP(0, 290, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }


        // This line reuses id 10012. Lookups by that id reach the balance line first, because it
        // was added earlier.
        tv = new TextView(context);
        tv.setId(10012);
        tv.setTextColor(AppUtils.getColorFromGameResource(context, R.color.rkgk_free_result_bar_text_color));
        // The '$' sits at index 7 (four characters, three spaces, then '$'). That is the span
        // range 7–8 below, which swaps it for the coin icon.
        String addCB = "获得酷币   $" + mAddCoin + "    该场连胜纪录  " + mBestCombo;
        SpannableStringBuilder builder1 = new SpannableStringBuilder(addCB);

        if (isPortrait) {
            bitmap = AppUtils.getScaledBitmapWithoutCache(context, R.drawable.rkgk_compliance_bcoin_icon, 0.5f * FatherFragmentActivity.scaleRadio);
            builder1.setSpan(new ImageSpan(context, bitmap), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder1);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            addView(tv, getNewRLLP(0, 620, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            bitmap = AppUtils.getScaledBitmapWithoutCache(context, R.drawable.rkgk_compliance_bcoin_icon, 0.6f * FatherFragmentActivity.scaleRadio);
            builder1.setSpan(new ImageSpan(context, bitmap), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder1);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            addView(tv, getNewRLLP(0, 358, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        FrameLayout barLayout = new FrameLayout(context);
        barLayout.setBackgroundResource(R.drawable.rkgk_free_result_score_bar);
        if (isPortrait) {
            fllp = getNewRLLP(0, 724, 509, 41);
        } else {
            fllp = getNewRLLP(0, 429, 509, 41);
        }
        fllp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(barLayout, fllp);


        // Horizontal row inside the score bar, offset 26 design units from its left and vertically
        // centred, holding the level label, the experience bar and the IQ label.
        final LinearLayout levellayout = new LinearLayout(context);
        levellayout.setOrientation(LinearLayout.HORIZONTAL);
        fllp = getNewRLLP(26, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fllp.gravity = Gravity.CENTER_VERTICAL;
        levellayout.setGravity(Gravity.CENTER_VERTICAL);
        barLayout.addView(levellayout, fllp);


        TextView level = new TextView(context);
        level.setText("等级:");
        level.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        level.setTextColor(0xffffffff);
        levellayout.addView(level, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        ProgressBar expBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        expBar.setBackgroundResource(R.drawable.rkgk_battle_exp_bg);
        Drawable d = context.getResources().getDrawable(R.drawable.rkgk_progress_clip);
        expBar.setProgressDrawable(d);
        expBar.setProgress(1);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lllp.setMargins((int) (3 * FatherFragmentActivity.scaleRadio), (int) (7 * FatherFragmentActivity.scaleRadio), (int) (5 * FatherFragmentActivity.scaleRadio), (int) (7 * FatherFragmentActivity.scaleRadio));
        levellayout.addView(expBar, lllp);


        TextView IQ = new TextView(context);
        IQ.setText(" 智商:");
        IQ.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        IQ.setTextColor(0xffffffff);
        fllp = getNewRLLP(346, 0);
        fllp.gravity = Gravity.CENTER_VERTICAL;
        levellayout.addView(IQ, fllp);
        // A positive IQ change shows green with a '+'. Zero or a negative change shows red with
        // the value as it is, so -3 becomes "(-3)".
        if (mFreeMatchResult.getAddGameIq() > 0) {
            IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ() + "(<font color='#00C70A'><b>+" + mFreeMatchResult.getAddGameIq() + "</b></font>)"));
        } else {
            IQ.append(Html.fromHtml(DataCenter.getDataCenter().getGameIQ() + "(<font color='#E83E58'><b>" + mFreeMatchResult.getAddGameIq() + "</b></font>)"));
        }
        level.append(DataCenter.getDataCenter().getCurrGameLevelTitle());
        level.append(Html.fromHtml("(<font color='#00C70A'><b>+" + mFreeMatchResult.getAddExp() + "</b></font>)"));
        // Progress is the percentage of the current level's ceiling, by integer division: 30 of
        // 120 gives 25. The ceiling must be non-zero, or the division throws ArithmeticException.
        expBar.setProgress(DataCenter.getDataCenter().getCurrGameExp() * 100 / DataCenter.getDataCenter().getCurrGameCeilLevelExp());
    }


    /**
     * Stars per burst. It is also the modulus for each star's random draw, so seeds run 0.0–0.9
     * only while this is 10.
     */
    private int mStarNum = 10;
    /**
     * Travel distance of each star in design units, before ratio scaling.
     */
    private int mDistance = 200;
    /**
     * Animators of the burst being built; each starExplosion call replaces the list.
     */
    private ArrayList<ObjectAnimator> mAnimList;    
    /**
     * Chains bursts. When a burst ends, the listener drops the finished set and starts a new one
     * at a fresh random point, unless the set is already null or isStop is set.
     */
    AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            float power = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 100.0f / 100.0f;
            int X = (int) (getWidth() / 3 + (getWidth() / 3) * power);
            int Y = (int) (getHeight() / 3 + (getHeight() / 3) * power);
            if (mAnimatorSet != null && !isStop) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet = null;
                starExplosion(getContext(), X, Y);
            }
        }
    };
    private boolean isStop = false;

    /**
     * Builds mStarNum stars, each adding four animators, and plays them all together after a 1 s
     * delay. setDuration on the set gives every child 750 ms. The listener is attached after start
     * and fires when the whole set ends.
     */
    private void starExplosion(Context context, int startX, int startY) {
        System.gc();
       
        // An existing set is reused. The end listener nulls the set before calling back in, so
        // each chained burst gets a new set.
        if (mAnimatorSet == null) {
            mAnimatorSet = new AnimatorSet();
        }

        mAnimList = new ArrayList<ObjectAnimator>();
        for (int i = 0; i < mStarNum; i++) {
            createOneStar(context, startX, startY, i);
        }

        mAnimatorSet.playTogether(
                mAnimList.toArray(new ObjectAnimator[mAnimList.size()])
        );

        mAnimatorSet.setStartDelay(1000);
        mAnimatorSet.setDuration(750).start();
        
        if (listener != null) {
        	mAnimatorSet.addListener(listener);
        }
    }

    /**
     * One cached bitmap per star variant, loaded on first use by createOneStar and kept for later
     * bursts.
     */
    private Bitmap[] mBmpStars = new Bitmap[3];

    private void createOneStar(Context context, int startX, int StartY, int index) {
        // power is a random whole number 0–9 held as a float, and it drives every per-star choice.
        // seed = power/10 sets the angle, delay and spin, and power % 3 picks one of three star
        // images.
        float power = Math.abs(new Random().nextInt()) % mStarNum;
        float seed = (power / 10);
        final ImageView view = new ImageView(context);
        int starIndex = (int) power % 3;
        if (mBmpStars[starIndex] == null) {
            mBmpStars[starIndex] = AppUtils.getScaledBitmap(context, 2130837729 + starIndex, FatherFragmentActivity.scaleRadio);
        }
        view.setImageBitmap(mBmpStars[starIndex]);
        addView(view, getNewRLLP(0, 0));
        // Hidden until its scale animation starts, because every animator of this star waits out
        // the same per-star delay.
        view.setAlpha(0);
        int distanceX = modifyX(mDistance);
        int distanceY = modifyY(mDistance);


        AnimatorPath path1 = new AnimatorPath();
        path1.setAnimatorProxy(AnimatorProxy.wrap(view));
        path1.moveTo(modifyX(startX), modifyY(StartY));
        // Example with ratios of 1: power 5 gives seed 0.5 and angle 180°. The star then ends
        // distanceX to the left of its start with no vertical change, after a 250 ms delay and a
        // 360° spin.
        int angle = (int) (360 * seed);
        int destX = modifyX((int) (Math.cos(Math.toRadians(angle)) * distanceX)) + modifyX(startX);
        // The sine term is subtracted because screen y grows downward, so angles between 0° and
        // 180° send the star upward.
        int destY = modifyY(StartY) - modifyY((int) (Math.sin(Math.toRadians(angle)) * distanceY));
        path1.lineTo(destX, destY);
        ObjectAnimator anim1 = ObjectAnimator.ofObject(path1, "Loc", new PathEvaluator(), path1.getPoints().toArray());
        anim1.setStartDelay((long) (500 * seed));
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "rotation", 0, 720 * seed);
        anim2.setStartDelay((long) (500 * seed));

        // Eight keyframes spread over 750 ms: the star grows to full size in the first seventh,
        // holds, then shrinks to 0.5 and vanishes over the last two.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.0f);
        anim3.setStartDelay((long) (500 * seed));
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.0f);
        anim4.setStartDelay((long) (500 * seed));
        // Start makes the star visible; end detaches it, so finished stars do not pile up as
        // children.
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setAlpha(255);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(view);
            }
        });
        mAnimList.add(anim1);
        mAnimList.add(anim2);
        mAnimList.add(anim3);
        mAnimList.add(anim4);
    }

    private OnClickListener mmBackToHallListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        	// Passes the localized back-to-hall tips string and the current activity to
        	// BattleCenter.backToGameHall.
        	String tips = getResources().getString(R.string.rkgk_back_to_hall_tips);
        	BattleCenter.backToGameHall(FatherFragmentActivity.mCurrentActivity, tips, true);           
        }
    };
    
    private SoundClickListener mGetMedalListener = new SoundClickListener() {
        @Override
        public void onSoundClick(View v) {
            // Fades both navigation buttons in from alpha 0 after 500 ms. Their visibility is
            // switched on when the back button's fade ends.
            ObjectAnimator anim = ObjectAnimator.ofFloat(findViewById(BACK_BUTTON), "alpha", 0, 1);
            anim.setStartDelay(500);
            anim.start();

            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    findViewById(BACK_BUTTON).setVisibility(VISIBLE);
                    findViewById(CONTINUE_BUTTON).setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

            anim = ObjectAnimator.ofFloat(findViewById(CONTINUE_BUTTON), "alpha", 0, 1);
            anim.setStartDelay(500);
            anim.start();

            // The medal button hides itself once pressed.
            findViewById(21005).setVisibility(INVISIBLE);
        }
    };

	/**
	 * Builds a reward panel. A header row holds a looping five-frame flag (150 ms a frame, 750 ms
	 * a cycle) and a plane image, followed by one row per reward with its icon and name. The panel
	 * slides in from the left, and a full-screen rain overlay is added over it.
	 */
	private void showFlagAnimation() {

        LinearLayout parentll = new LinearLayout(context);
        parentll.setOrientation(LinearLayout.VERTICAL);
        parentll.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        AnimationDrawable ad = new AnimationDrawable();
        Bitmap bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag1, FatherFragmentActivity.scaleRadio);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        ad.addFrame(bitmapDrawable, 150);

        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag2, FatherFragmentActivity.scaleRadio);
        BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bitmap);
        ad.addFrame(bitmapDrawable1, 150);

        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag3, FatherFragmentActivity.scaleRadio);
        BitmapDrawable bitmapDrawable2 = new BitmapDrawable(bitmap);
        ad.addFrame(bitmapDrawable2, 150);

        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag4, FatherFragmentActivity.scaleRadio);
        BitmapDrawable bitmapDrawable3 = new BitmapDrawable(bitmap);
        ad.addFrame(bitmapDrawable3, 150);

        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_flag5, FatherFragmentActivity.scaleRadio);
        BitmapDrawable bitmapDrawable4 = new BitmapDrawable(bitmap);
        ad.addFrame(bitmapDrawable4, 150);


        ad.setOneShot(false);
        ImageView iv = new ImageView(context);
        iv.setImageDrawable(ad);

        ll.addView(iv, new LinearLayout.LayoutParams((int) (158 * FatherFragmentActivity.scaleRadio), LinearLayout.LayoutParams.MATCH_PARENT));
        ad.start();
        ImageView iv1 = new ImageView(context);
        bitmap = AppUtils.getScaledBitmap(context, R.drawable.rkgk_free_result_plane, FatherFragmentActivity.scaleRadio);
        iv1.setImageBitmap(bitmap);

        ll.addView(iv1);
        LinearLayout.LayoutParams childllParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        parentll.addView(ll, childllParams);
        // mRewardInfos is non-empty here, because the only caller checks its size first.
        for (RewardInfo rewardInfo : mRewardInfos) {

            LinearLayout childll = new LinearLayout(context);
            childll.setOrientation(LinearLayout.HORIZONTAL);
            childll.setGravity(Gravity.CENTER_VERTICAL);
            ImageView iv2 = new ImageView(context);
            childll.addView(iv2, (int) (35 * FatherFragmentActivity.scaleRadio), (int) (35 * FatherFragmentActivity.scaleRadio));
            // The icon loads asynchronously through ImageLoader into the 35-unit square image.
            ImageLoader.getInstance().displayImage(rewardInfo.getIcon(), iv2);

            TextView tv = new TextView(context);

            tv.setText(rewardInfo.getName());
            tv.setTextSize(11.0f * FatherFragmentActivity.scaleRadio);
            tv.setTextColor(0xffffffff);
            TextPaint tp = tv.getPaint();
            tp.setFakeBoldText(true);
            tp.setShadowLayer(1, 2, 2, 0x5505b6a2);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            childll.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The same params object was passed to the header row, so these margins and the LEFT
            // gravity apply to it as well as to every reward row.
            childllParams.topMargin = (int) (10 * FatherFragmentActivity.radioY);
            childllParams.gravity = Gravity.LEFT;
            childllParams.leftMargin = (int) (10 * FatherFragmentActivity.radioY);
            parentll.addView(childll, childllParams);
        }
        parentll.setPadding(4, 0, 0, 0);
        if (isPortrait) {
            addView(parentll, getNewRLLP(0, 70));
        } else {
            addView(parentll, getNewRLLP(0, 166));
        }


        // Slides from 260 px left to its laid-out spot over 1.5 s, decelerating.
        ObjectAnimator anim = ObjectAnimator.
                ofFloat(parentll, "translationX", -260, 0);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.setRepeatCount(-1);
        anim.setDuration(1500);
        anim.setRepeatCount(0);
        anim.start();
        // Added last, so the rain draws over everything else.
        RainView rainView = new RainView(getContext());
        fllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rainView, fllp);
    }

    /**
     * Cancels the burst set, drops it and its listener, clears the path proxies and then removes
     * child views.
     */
    public void recycle() {
        AppUtils.recycleBitmap();
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
            listener = null;
            mAnimatorSet = null;
        }
        mAnimList = null;
        AnimatorPath.clearProxies();
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            this.removeView(view);
        }

    }

    /**
     * Counts the balance up on a background thread. Each step renders the formatted value into a
     * span string, publishes it and pauses 50 ms; the UI thread writes it into the balance text.
     * Completion and cancellation both show the navigation buttons and the streak badge.
     */
    private class ResultRolling extends AsyncTask<Integer, SpannableStringBuilder, Integer> {

        SpannableStringBuilder builder;

        @Override
        protected Integer doInBackground(Integer... params) {
            // params[0] is the starting balance and params[1] the coins to add. The loop stops
            // once start reaches params[0]+params[1], so a zero or negative reward produces no
            // steps.
            int start = params[0];
            int result = params[1];
            int bits = 0;
            // Digit counters that fill the low digits so they appear to spin; they start at 0, 5
            // and 7.
            int ten = 5;
            int hundred = 7;
            while (start < params[0] + result) {
                start++;
                // Above 3000, each step advances the thousands by one and fills the lower three
                // digits from the counters. From 10000 the steps are 11861, 12972, 13083, about
                // 1111 per step.
                if (result > 3000) {
                    int temp = start / 1000 + 1;
                    bits++;
                    ten++;
                    hundred++;
                    if (bits >= 10) {
                        bits = 0;
                    }
                    if (ten >= 10) {
                        ten = 0;
                    }
                    if (hundred >= 10) {
                        hundred = 0;
                    }
                    start = temp * 1000 + hundred * 100 + ten * 10 + bits;
                } else if (result > 1000) {
                    int temp = start / 100 + 1;
                    bits++;
                    ten++;
                    hundred++;
                    if (bits >= 10) {
                        bits = 0;
                    }
                    if (ten >= 10) {
                        ten = 0;
                    }
                    start = temp * 100 + ten * 10 + bits;
                } else if (result > 300) {
                    int temp = start / 100 + 1;
                    bits++;
                    ten++;

                    if (bits >= 10) {
                        bits = 0;
                    }
                    if (ten >= 10) {
                        ten = 0;
                    }
                    start = temp * 100 + ten * 10 + bits;
                } else if (result > 100) {
                    int temp = start / 10 + 1;
                    bits++;
                    ten++;

                    if (bits >= 10) {
                        bits = 0;
                    }
                    start = temp * 10 + bits;
                } else if (result > 10) {
                    int temp = start / 10 + 1;
                    bits++;

                    if (bits >= 10) {
                        bits = 0;
                    }
                    start = temp * 10 + bits;
                }


                // Clamps the overshoot, so the last published value is exactly the final balance.
                if (start > params[0] + result) {
                    start = params[0] + result;
                }
                // Same comma, '$' and glyph formatting as showScore, so each step looks like the
                // static balance.
                String score = String.valueOf(start);
                StringBuffer temp = new StringBuffer(score);
                if (score.length() > 3) {
                    for (int i = 3; i <= score.length(); i++) {
                        if (i % 3 == 1) {
                            temp.insert(score.length() - i + 1, ",");
                        }
                    }
                }
                temp.insert(0, '$');
                score = temp.toString();
                builder = new SpannableStringBuilder(score);
                for (int j = 0; j < score.length(); j++) {
                    char c = score.charAt(j);
                    Bitmap bitmap;
                    if (c == ':') {
                        bitmap = AppUtils.getScaledBitmap(getContext(), R.drawable.rkgk_free_result_num_per, FatherFragmentActivity.scaleRadio);
                    } else if (c == ',') {
                        bitmap = AppUtils.getScaledBitmap(getContext(), R.drawable.rkgk_free_result_num_, FatherFragmentActivity.scaleRadio);
                    } else if (c == '$') {
                        bitmap = AppUtils.getScaledBitmap(getContext(), R.drawable.rkgk_compliance_bcoin_icon, FatherFragmentActivity.scaleRadio);
                    } else {
                        int index = Integer.parseInt(String.valueOf(c));
                        bitmap = AppUtils.getScaledBitmap(getContext(), 2130837713 + index, FatherFragmentActivity.scaleRadio);
                    }
                    builder.setSpan(new ImageSpan(getContext(), bitmap), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Hands the span string to onProgressUpdate on the UI thread; the bitmaps for it
                // are loaded here, off the UI thread.
                publishProgress(builder);

                // 50 ms per step: a 50-coin reward from 100 steps through 111, 122, 133, 144 and
                // clamps at 150, five steps in all.
                SystemClock.sleep(50);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            findViewById(BACK_BUTTON).setVisibility(VISIBLE);
            findViewById(CONTINUE_BUTTON).setVisibility(VISIBLE);
            JSONObject json = mFreeMatchResult.getInnerJSONObject();
            if (json.has("highest_win_num")) {
                try {
                    int num = json.getInt("highest_win_num");
                    addComboWin(num);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected void onProgressUpdate(SpannableStringBuilder... values) {
            super.onProgressUpdate(values);
            // Gets the first child with id 10012, the balance line. If no such child is found, the
            // task cancels itself.
            TextView mTextView = (TextView) findViewById(10012);
            if (mTextView == null) {
                cancel(true);
            } else {
                mTextView.setText(values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // mCurrentCoin + mAddCoin is the final balance, formatted with the same comma and
            // glyph rules as each counter step.
            String score = String.valueOf(mCurrentCoin + mAddCoin);
            StringBuffer temp = new StringBuffer(score);
            if (score.length() > 3) {
                for (int i = 3; i <= score.length(); i++) {
                    if (i % 3 == 1) {
                        temp.insert(score.length() - i + 1, ",");
                    }
                }
            }
            temp.insert(0, '$');
            score = temp.toString();
            builder = new SpannableStringBuilder(score);
            for (int j = 0; j < score.length(); j++) {
                char c = score.charAt(j);
                Bitmap bitmap;
                if (c == ':') {
                    bitmap = AppUtils.getScaledBitmap(getContext(), R.drawable.rkgk_free_result_num_per, FatherFragmentActivity.scaleRadio);
                } else if (c == ',') {
                    bitmap = AppUtils.getScaledBitmap(getContext(), R.drawable.rkgk_free_result_num_, FatherFragmentActivity.scaleRadio);
                } else if (c == '$') {
                    bitmap = AppUtils.getScaledBitmap(getContext(), R.drawable.rkgk_compliance_bcoin_icon, FatherFragmentActivity.scaleRadio);
                } else {
                    int index = Integer.parseInt(String.valueOf(c));
                    bitmap = AppUtils.getScaledBitmap(getContext(), 2130837713 + index, FatherFragmentActivity.scaleRadio);
                }
                builder.setSpan(new ImageSpan(getContext(), bitmap), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView mTextView = (TextView) findViewById(10012);
            if (mTextView == null) {
                cancel(true);
            } else {
                mTextView.setText(builder);
                findViewById(BACK_BUTTON).setVisibility(VISIBLE);
                findViewById(CONTINUE_BUTTON).setVisibility(VISIBLE);
                JSONObject json = mFreeMatchResult.getInnerJSONObject();
                if (json.has("highest_win_num")) {
                    try {
                        int num = json.getInt("highest_win_num");
                        addComboWin(num);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches this view cancels a running counter, so the final balance shows
        // without the roll. The isCancelled check skips a second cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mResultRollingTask != null && !mResultRollingTask.isCancelled()) {
                mResultRollingTask.cancel(true);
            }
        }
        return super.onTouchEvent(event);
    }


}
