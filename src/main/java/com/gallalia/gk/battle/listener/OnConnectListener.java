/*
 * Callbacks for the stages of a connection's life, from before connecting to disconnect.
 */
package com.gallalia.gk.battle.listener;

public interface OnConnectListener {
	void preConnect();
	void onConnectSuccess();
	void onConnectionFail();
	void onDisconnected();
}
