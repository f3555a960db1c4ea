/*
 * Callbacks for real-time battle messaging: readiness, readiness timeout, and each received
 * RealTimeMessage.
 */
package com.gallalia.gk.battle.listener;

import com.gallalia.gk.battle.model.RealTimeMessage;

public interface MessageReceivedListener {

	/**
	 * 准备就绪。
	 */
	public void onReady();
	
	/**
	 * 准备超时
	 */
	public void onReadyTimeOut();
	
	/**
	 * 接收到消息
	 * @param msg
	 */
	public void onMessageReceived(RealTimeMessage msg);
}
