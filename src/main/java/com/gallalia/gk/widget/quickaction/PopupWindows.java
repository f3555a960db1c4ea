package com.gallalia.gk.widget.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Holder of a PopupWindow: set the content view, call preShow, then show through mWindow.
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;
	protected WindowManager mWindowManager;
	private View mContentView;

	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		// A touch outside the window closes it.
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Full-screen, focusable window whose content is the view given to setContentView.
	 */
	protected void preShow() {
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mContentView);
	}

	public void setContentView(View root) {
		mContentView = root;
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
