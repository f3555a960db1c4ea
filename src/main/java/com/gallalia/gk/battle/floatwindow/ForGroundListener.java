/*
 * Runs as a background thread that polls every 200 ms and reports three visibility facts through
 * NotificationCenter whenever one changes: this app in the foreground, the DataCenter game package
 * in the foreground, and the game activity on top. Each fact's last value is held in a field, so a
 * notification goes out only on change. Notifications are posted through a Handler, so they are
 * delivered on the thread that built this object.
 */
package com.gallalia.gk.battle.floatwindow;

import android.content.Context;
import android.os.Handler;

import com.gallalia.gk.NotificationCenter;
import com.gallalia.gk.NotificationItem;
import com.gallalia.gk.battle.BattleClient;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;

import java.util.concurrent.TimeUnit;

public class ForGroundListener extends Thread
{

	/**
	 * Cleared from another thread to stop polling; the loop ends after finishing its current pass.
	 */
	public volatile boolean run = true;
	private Context context;

	/**
	 * All three start true, so nothing is posted until a poll first reads false.
	 */
	private boolean gameAppVisibilityStatus = true;
	private boolean appVisibilityStatus = true;

	private boolean topActivityStatus = true;

	/**
	 * The no-arg Handler binds to the looper of the constructing thread, which must therefore have
	 * one.
	 */
	private Handler handler = new Handler();

	public ForGroundListener(Context context){
		this.context = context;
	}

	@Override
	public void run(){
		boolean current;

		while (run){
            // An interrupt only cuts this sleep short; polling goes on until run is false.
            try {
                TimeUnit.MILLISECONDS.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            current = AppUtils.isAppOnForegroundByTask(context, context.getPackageName());
			if(appVisibilityStatus != current){
				appVisibilityStatus = current;
				// Copied into a final local so the posted task reports the value seen at this
				// change.
				final boolean appVisible = current;
				handler.post(new Runnable() {
					@Override
					public void run() {
						NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_APP_VISIBILITY_CHANGED, appVisible));
					}
				});
			}

			// An empty game package skips both game checks and leaves their last states as they
			// were.
			if(!DataCenter.getDataCenter().getGamePackage().equals("")){
				current = AppUtils.isAppOnForegroundByTask(context, DataCenter.getDataCenter().getGamePackage());
				if(gameAppVisibilityStatus != current){
					gameAppVisibilityStatus = current;
					final boolean gameAppVisible = current;
					handler.post(new Runnable() {
						@Override
						public void run() {
							NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_GAME_APP_VISIBILITY_CHANGED, gameAppVisible));
						}
					});
				}

				// Top-activity state is only checked while the game is in the foreground and a
				// game activity is registered.
				if(current) {
					if (BattleClient.getInstance().getGameActivity() != null) {
						current = BattleClient.getInstance().getGameActivity().getName().equals(AppUtils.getTopActivity(context));
						if (current != topActivityStatus) {
							topActivityStatus = current;
							final boolean gameActivityOnTop = current;
							handler.post(new Runnable() {
								@Override
								public void run() {
									NotificationCenter.defaultCenter().postNotification(new NotificationItem(NotificationItem.TYPE_GAME_ACTIVITY_VISIBILITY_CHANGED, gameActivityOnTop));
								}
							});
						}
					}
				}
			}
		}
	}
}
