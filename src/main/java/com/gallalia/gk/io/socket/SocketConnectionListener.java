package com.gallalia.gk.io.socket;

/**
 * Connection outcome callbacks. NioSocketSession calls onConnectionFail when connecting throws
 * IOException.
 */
public interface SocketConnectionListener {
	void onConnectionComplete();
	void onConnectionFail();
	void onDisconnected();
}
