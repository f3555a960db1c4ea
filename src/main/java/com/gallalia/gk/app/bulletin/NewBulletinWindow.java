/*
 * Scrolls queued chat messages and bulletin strings across a system overlay bar at the top of the
 * screen, one item at a time. A single instance creates the overlay once and registers itself for
 * app visibility notifications. addBulletin and addChatMessage append to their queues and call
 * showView. showView starts playback only when the current screen allows it and the overlay is not
 * already shown. preAnim picks the next item, giving chat messages priority, and each animation's
 * end callback removes the finished item and calls preAnim again. This repeats until both queues
 * are empty, which hides the bar. hideView sets isPause and cancels any scroll, leaving the
 * interrupted item at the head of its queue.
 */
package com.gallalia.gk.app.bulletin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.R;
import com.gallalia.gk.battle.floatwindow.ForGroundListener;
import com.gallalia.gk.model.bulletin.ChatMessage;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 广播窗口UI
 *
 */
public class NewBulletinWindow implements Observer {

    /**
     * In both queues the head item is the one on screen. It is removed only when its animation
     * ends while not paused.
     */
    private ArrayList<String> mBulletinList;
    private int offsetWidth;// 展示的内容长度比layoutWidth大多少，
    private ArrayList<ChatMessage> mChatMessageList;
    private LinearLayout barLayout;
    /**
     * A non-null animator means a scroll of that kind is running. preAnim waits for it instead of
     * starting the other kind.
     */
    private ObjectAnimator mBulletinAnimator, mChatMessageAnimator;

    private static NewBulletinWindow bulletinWindow = new NewBulletinWindow();
    /**
     * Set by hideView and cleared by showView. While it is true, a finished item stays queued and
     * preAnim hides the bar.
     */
    private boolean isPause;
    /**
     * These are full class names, compared exactly with the class name of the current activity.
     */
    private ArrayList<String> disableActivityList;

    static {
        // Registering in the static block makes the instance receive visibility notifications from
        // the moment the class loads.
        NotificationCenter.defaultCenter().addObserver(bulletinWindow);
    }

    private NewBulletinWindow() {
        mBulletinList = new ArrayList<>();
        mChatMessageList = new ArrayList<>();
        // Instance field initializers run before the constructor body, so context and listener are
        // already set here.
        listener.start();
        // 免费对战结束至获取奖励期间，不显示
        disableActivityList = new ArrayList<>();
        disableActivityList.add("com.gallalia.gk.app.battle.FreeMatchResultActivity");
        disableActivityList.add("com.gallalia.gk.app.battle.MatchingActivity");
        disableActivityList.add("com.gallalia.gk.app.BaiduAbroadActivity");
        disableActivityList.add("com.gallalia.gk.app.HotEventActivity");
        disableActivityList.add("com.gallalia.gk.app.medal.NewMedalActivity");
        disableActivityList.add("com.gallalia.gk.app.BaiduAbroadActivity");
        disableActivityList.add("com.gallalia.gk.app.scratch.ScratchCardActivity");
        createView();
    }

    public static NewBulletinWindow getInstance() {
        return bulletinWindow;
    }

    private View view;
    private WindowManager wm = null;
    private LayoutParams wmParams = null;
    private Context context = GKClient.getInstance().getApplicationContext();
    private int layoutWidth;
    private ForGroundListener listener = new ForGroundListener(context);
    private ImageView iconIv;

    private void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.rkgk_bulletin_layout, null);
        wm = (WindowManager) context.getApplicationContext().getSystemService("window");

        wmParams = new LayoutParams();
        // The bar is a system alert overlay that takes no focus or touches. It is added invisible
        // and only made visible when there is something to scroll.
        wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        // 悬浮窗不获取焦点，也不接收触摸事件
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.gravity = Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = context.getResources().getDimensionPixelSize(R.dimen.bulletin_layout_width);
        wmParams.height = LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.RGBA_8888;

        barLayout = (LinearLayout) view.findViewById(R.id.notice_bar);
        iconIv = (ImageView) view.findViewById(R.id.bulletin_icon);
        // This is extra length added to every scroll width so text clears the left edge before it
        // ends.
        offsetWidth = GKTools.getPixels(context, 10);
        view.setVisibility(View.INVISIBLE);
        wm.addView(view, wmParams);
    }

    /**
     * 添加内容到layout
     *
     * @param bulletin
     */
    public void addBulletin(String bulletin) {
        XLog.i("msg", "/////////addBulletin///////////:  " + bulletin);
        mBulletinList.add(bulletin);
        showView();
    }

    /**
     * 添加内容到layout
     *
     * @param chatMessage
     */
    public void addChatMessage(ChatMessage chatMessage) {
        XLog.i("msg", "/////////addChatMessage///////////:  " + chatMessage);
        mChatMessageList.add(chatMessage);
        showView();
    }

    /**
     * Playback needs all three conditions: no current activity or one outside the disabled list,
     * an orientation other than "portrait", and the app in the foreground. If the bar is already
     * shown, nothing starts here; a running animation's end callback will reach the new item
     * instead.
     */
    public void showView() {
        if (!(FatherFragmentActivity.mCurrentActivity != null && isDisableActivity(FatherFragmentActivity.mCurrentActivity.getClass()
                .getName()))) {
            if (!DataCenter.getDataCenter().getGameOrientation().equals("portrait")) {
                if (AppUtils.isAppOnForegroundByTask(context, context.getPackageName())) {
                    isPause = false;
                    if (!view.isShown()) {
                        preAnim();
                    }
                }
            }
        }
    }

    /**
     * Returns true only for an exact match. A name not in the list, including null, gives false.
     */
    public boolean isDisableActivity(String topActivityName) {
        boolean flag = false;
        for (String activityName : disableActivityList) {
            if (activityName.equals(topActivityName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void hideView() {
        // isPause is set before cancelling, so any end callback that follows a cancel keeps the
        // interrupted item queued.
        isPause = true;
        view.setVisibility(View.INVISIBLE);
        if (mBulletinAnimator != null) {
            mBulletinAnimator.cancel();
        }
        if (mChatMessageAnimator != null) {
            mChatMessageAnimator.cancel();
        }
    }

    private void preAnim() {
        XLog.i("msg", isPause + "////01////showAnim" + mBulletinList.size());
        // Chat messages win over bulletins. If a scroll of the other kind is running, this
        // returns, and that scroll's end callback calls preAnim again.
        if (mChatMessageList.size() > 0 && !isPause) {
            XLog.i("msg", "////02////showAnim");
            if (mBulletinAnimator != null) {
                return;
            }
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);
            }
            showChatMsgAnim(mChatMessageList.get(0));
        } else if (mBulletinList.size() > 0 && !isPause) {
            if (mChatMessageAnimator != null) {
                return;
            }
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);
            }
            showBulletinAnim(mBulletinList.get(0));
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void showChatMsgAnim(final ChatMessage chatMessage) {
        barLayout.removeAllViews();
        layoutWidth = context.getResources().getDimensionPixelSize(R.dimen.bulletin_layout_width);
        // The chat row loses getPixels(21) of its width to the left margin set below, where the
        // icon sits.
        layoutWidth = layoutWidth - GKTools.getPixels(context, 21);
        iconIv.setVisibility(View.VISIBLE);
        String chatMsgStr = chatMessage.getNikeName() + ": " + chatMessage.getChatContent() + "  ";

        TextView chatMsgTv = new TextView(context);
        chatMsgTv.setText(chatMsgStr);
        chatMsgTv.setTextColor(Color.rgb(254, 226, 183));
        // 设置字体大小
        chatMsgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        chatMsgTv.setGravity(Gravity.CENTER);
        Rect bounds = new Rect();

        // 获取变化后的string的长度
        chatMsgTv.getPaint().getTextBounds(chatMsgStr, 0, chatMsgStr.length(), bounds);
        // textview的动画长度
        int chatMsgWidth = bounds.right - bounds.left;
        // Short text is padded up to the layout width, so every scroll crosses the whole bar. For
        // example, with layoutWidth 280, text of 150 px and offsetWidth 20, the width becomes 300.
        if (chatMsgWidth < layoutWidth) {
            chatMsgWidth = layoutWidth;
        }
        chatMsgWidth += offsetWidth;
        LinearLayout layoutContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(chatMsgWidth, context.getResources()
                .getDimensionPixelSize(R.dimen.bulletin_message_height));
        layoutContainer.addView(chatMsgTv, params);
        LinearLayout.LayoutParams layoutContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutContainerParams.leftMargin = GKTools.getPixels(context, 21);
        barLayout.addView(layoutContainer, layoutContainerParams);
        view.setVisibility(View.VISIBLE);

        // x moves from the bar's right side (layoutWidth) to minus the width, so the text leaves
        // fully on the left. At 30 ms per pixel, a width of 300 takes 9000 ms.
        mChatMessageAnimator = ObjectAnimator.ofFloat(chatMsgTv, "x", new float[]{layoutWidth, -chatMsgWidth});
        mChatMessageAnimator.setDuration(chatMsgWidth * 30);
        mChatMessageAnimator.setRepeatCount(0);
        mChatMessageAnimator.setInterpolator(new LinearInterpolator());
        mChatMessageAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isPause) {
                    // remove drops the first element equal to this message, which is the head just
                    // shown.
                    mChatMessageList.remove(chatMessage);
                }
                mChatMessageAnimator = null;
                preAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled scroll only clears the bar. The item stays in the queue for the next
                // showView.
                mChatMessageAnimator = null;
                barLayout.removeAllViews();
            }
        });
        mChatMessageAnimator.start();
    }

    private void showBulletinAnim(final String bulletinStr) {
        barLayout.removeAllViews();
        // Unlike the chat path, the full layout width is used and the icon is hidden.
        layoutWidth = context.getResources().getDimensionPixelSize(R.dimen.bulletin_layout_width);
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(
                R.dimen.bulletin_layout_width), context.getResources().getDimensionPixelSize(R.dimen.bulletin_message_height));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        barLayout.addView(layout, layoutParams);
        iconIv.setVisibility(View.GONE);
        TextView bulletinTv = new TextView(context);
        bulletinTv.setText(bulletinStr);
        bulletinTv.setTextColor(Color.rgb(159, 112, 92));
        // 设置字体大小
        bulletinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bulletinTv.setGravity(Gravity.CENTER);
        Rect bounds = new Rect();

        bulletinTv.getPaint().getTextBounds(bulletinStr, 0, bulletinStr.length(), bounds);
        int bulletinWidth = bounds.right - bounds.left;
        if (bulletinWidth < layoutWidth) {
            bulletinWidth = layoutWidth;
        }
        bulletinWidth += offsetWidth;
        LinearLayout layoutContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bulletinWidth, context.getResources().getDimensionPixelSize(
                R.dimen.bulletin_message_height));
        // Here the left margin is on the text inside its container, not on the container in the
        // bar.
        params.leftMargin = GKTools.getPixels(context, 21);
        layoutContainer.addView(bulletinTv, params);
        LinearLayout.LayoutParams layoutContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(layoutContainer, layoutContainerParams);
        view.setVisibility(View.VISIBLE);

        mBulletinAnimator = ObjectAnimator.ofFloat(bulletinTv, "x", new float[]{layoutWidth, -bulletinWidth});
        mBulletinAnimator.setDuration(bulletinWidth * 30);
        mBulletinAnimator.setRepeatCount(0);
        mBulletinAnimator.setInterpolator(new LinearInterpolator());
        mBulletinAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isPause) {
                    // remove(String) drops the first equal string. With duplicate bulletins, that
                    // is the one at the head that just scrolled.
                    mBulletinList.remove(bulletinStr);
                }
                mBulletinAnimator = null;
                preAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mBulletinAnimator = null;
                barLayout.removeAllViews();
            }
        });
        mBulletinAnimator.start();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Anything other than a NotificationItem is ignored.
        if (data == null || !(data instanceof NotificationItem)) {
            return;
        }
        NotificationItem item = (NotificationItem) data;
        // 应用切换前后台
        if (item.getType() == NotificationItem.TYPE_APP_VISIBILITY_CHANGED) {
            // The message is unboxed as a Boolean: true starts playback if allowed, false pauses
            // and hides.
            if ((boolean) item.getMessage()) {
                showView();
            } else {
                hideView();
            }
        }
    }
}
