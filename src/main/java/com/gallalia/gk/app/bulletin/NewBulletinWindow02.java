/*
 * Plays queued bulletin strings one after another in a marquee text view inside a system overlay
 * bar. The single instance creates the overlay at construction and registers for notifications,
 * which it ignores. addBulletin appends to msg, and showView starts the first message when no pass
 * is in progress. The marquee's draw-finish callback then advances index through msg until the
 * list is used up.
 */
package com.gallalia.gk.app.bulletin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.gallalia.gk.GKClient;
import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.R;
import com.gallalia.gk.battle.floatwindow.ForGroundListener;
import com.gallalia.gk.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 广播窗口UI
 *
 */
public class NewBulletinWindow02 implements Observer {

    /**
     * msg holds every message of the current pass, and index is the position of the next one to
     * show. An index of 0 means no pass is running.
     */
    private ArrayList<String> msg;
    private MarqueeTextView mBulletin;

    private static NewBulletinWindow02 bulletinWindow = new NewBulletinWindow02();

    static {
        NotificationCenter.defaultCenter().addObserver(bulletinWindow);
    }

    private NewBulletinWindow02() {
        msg = new ArrayList<String>();
        listener.start();
        createView();
    }

    public static NewBulletinWindow02 getInstance() {
        return bulletinWindow;
    }

    private View view;
    private WindowManager wm = null;
    private LayoutParams wmParams = null;
    private Context context = GKClient.getInstance().getApplicationContext();
    private int index;
    private ForGroundListener listener = new ForGroundListener(context);

    private void createView() {
        view = LayoutInflater.from(context).inflate(
                R.layout.rkgk_bulletin_layout, null);
        wm = (WindowManager) context.getApplicationContext().getSystemService(
                "window");
        wmParams = new LayoutParams();
        wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        // 悬浮窗不获取焦点，也不接收触摸事件
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.gravity = Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = context.getResources().getDimensionPixelSize(
                R.dimen.bulletin_layout_width);
        wmParams.height = LayoutParams.WRAP_CONTENT;
        wmParams.format = PixelFormat.RGBA_8888;
        view.setVisibility(View.INVISIBLE);
        // The marquee is added into the same notice bar used by the layout and is the only view
        // whose content changes.
        mBulletin = new MarqueeTextView(context);
        ((ViewGroup) view.findViewById(R.id.notice_bar)).addView(mBulletin);
        mBulletin
                .setOnDrawFinishListener(new MarqueeTextView.onDrawFinishListener() {

                    @Override
                    public void onDrawFinish() {
                        // Each finished pass shows the next message. After the last one, it
                        // hides the window, resets index to 0 and clears the shown messages.
                        if (index < msg.size()) {
                            mBulletin.setMessage(msg.get(index));
                            index++;
                        } else {
                            index = 0;
                            view.setVisibility(View.INVISIBLE);
                            msg.clear();
                        }
                    }
                });

        wm.addView(view, wmParams);
    }

    /**
     * 添加内容到layout
     *
     * @param bulletin
     */
    public void addBulletin(String bulletin) {
        System.out.println("/////////bulletin///////////:  " + bulletin);
        msg.add(bulletin);
        // While the overlay is visible, nothing is started here. The draw-finish callback checks
        // msg.size() each time, so it still reaches the new message.
        if (!view.isShown()) {
            showView();
        }
    }

    public void showView() {
        view.setVisibility(View.VISIBLE);
        // Only starts a pass when none is running. Calling this during a pass only makes the
        // overlay visible again.
        if (msg.size() > 0 && index == 0) {
            mBulletin.setMessage(msg.get(index));
            index++;
        }
    }

    public void hideView() {
        // Only hides the overlay. msg and index are kept, so a later showView with index above 0
        // does not restart the pass.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
