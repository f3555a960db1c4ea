/*
 * Handles the battle server's login reply. An "rc" of "0" fires the success callback, and anything
 * else passes the server's "msg" to the failure callback. Both callbacks go to the helper's
 * onLoginListener, are posted through its handler, and are skipped when no listener is set.
 */
package com.gallalia.gk.battle;

import com.gallalia.gk.battle.listener.OnLoginListener;
import com.gallalia.gk.battle.model.SysMessageHandler;
import com.gallalia.gk.battle.tools.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandlerLogin extends SysMessageHandler {
	private final String TAG = "typ";

	public MsgHandlerLogin(String subCmd, BattleHelper battleHelper) {
		super(subCmd, battleHelper);
	}

	@Override
	public void handleMessage(JSONObject jsonMessage) throws JSONException {
		String status = jsonMessage.getString("rc");
		// Success is chosen only when "rc" reads as the text "0", unlike the create-room handler,
		// which reads it as an int.
		if (status.equals("0")) {
			notifySuccess();
		} else {
			notifyFailed(jsonMessage.getString("msg"));
		}

	}

	/**
	 * 登录失败
	 */
	private void notifyFailed(final String cause) {
		XLog.i(TAG, "=============================================对战服务器登录失败!");

		final OnLoginListener listener = battleHelper.onLoginListener;
		// The listener is captured at reply time, so a listener set later is not the one called.
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoginFailed(cause);
				}
			}
		});

	}

	/**
	 * 登录成功
	 */
	private void notifySuccess() {
		XLog.i(TAG, "=============================================对战服务器登录成功!");
		final OnLoginListener listener = battleHelper.onLoginListener;
		battleHelper.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoginSuccess();
				}
			}
		});

	}
}
