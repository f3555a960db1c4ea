/*
 * The entry point callers use for the socket connection. connect replaces any current session with
 * a new ConnectionConfig and NioSocketSession, and sendMsg and getReceivedMsgQueue reach the
 * queues of the current config. The listener is copied into the config only during connect, so
 * register it first.
 */
package com.gallalia.gk.io.socket;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class SocketCenter {

	private ConnectionConfig connectionConfig;
	private NioSocketSession session;
	private SocketConnectionListener socketConnectionListener;

	public BlockingQueue<ByteBuffer> getReceivedMsgQueue() {
		return connectionConfig.getReceivedPackageQueue();
	}

	public void registerConnectionListener(
			SocketConnectionListener socketConnectionListener) {
		this.socketConnectionListener = socketConnectionListener;
	}

	/**
	 * offer does not block; it returns false when the send queue will not take the buffer.
	 */
	public boolean sendMsg(ByteBuffer data) {
		return connectionConfig.getSendPackageQueue().offer(data);
	}

	/**
	 * Any existing session is shut down, whether or not it reports itself connected.
	 */
	public void connect(String host, int port) {

		if (session != null) {
			disconnect();
		}

		// Later sendMsg and getReceivedMsgQueue calls use the queues of this new config.
		connectionConfig = new ConnectionConfig(host, port);
		connectionConfig.regsiterSocketConnectionListener(socketConnectionListener);
		session = new NioSocketSession(connectionConfig);
		session.init();
	}

	public boolean isConnected() {
		return session.isConnected();
	}

	public void disconnect() {
		session.shunDown();
	}

	public interface OfferReceiveMessageListener {
		void onOfferReceiveMessage(ByteBuffer msg);
	}
}
