/*
 * init() opens a non-blocking SocketChannel, and connect(ConnectionConfig) connects it, polling
 * finishConnect() until the connection completes or the config's timeout passes. On success it
 * tells the session, notifies the listener and sets keeplive. On failure it notifies the listener,
 * clears keeplive and shuts the session down.
 */
package com.gallalia.gk.io.socket;

import com.gallalia.gk.battle.tools.XLog;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class NioSocketConnector extends AbstractSocketConnector {

	private volatile Selector selector;
	private SocketChannel socketChannel;

	public NioSocketConnector(final ConnectionConfig config,
			final NioSocketSession session) {
		super(config, session);
	}

	@Override
	protected void init() throws IOException {
		socketChannel = SocketChannel.open();
		socketChannel.configureBlocking(false);
	}

	@Override
	protected synchronized SocketChannel getChannel() {
		return socketChannel;
	}

	@Override
	protected Selector getSelector() {
		return selector;
	}

	@Override
	protected void destroy() throws IOException {
		if (selector != null) {
			selector.close();
		}
	}

	@Override
	protected void connect(final ConnectionConfig connectionConfig)
			throws IOException {
		// On a non-blocking channel, connect() usually returns before the handshake ends, so the
		// polling below decides the outcome.
		socketChannel.connect(getRemoteAddress());
		if (finishConnect(socketChannel, connectionConfig)) {
			XLog.i("NioSocketConnector", "connect:"
					+ socketChannel.isConnected());
			nioSocketSession.connectCompleted();
			connectionConfig.getSocketConnectionListener()
					.onConnectionComplete();
			connectionConfig.setKeeplive(true);
		} else {
			connectionConfig.getSocketConnectionListener().onConnectionFail();
			connectionConfig.setKeeplive(false);
			nioSocketSession.shunDown();
		}
	}

	protected boolean finishConnect(final SocketChannel socketChannel,
			final ConnectionConfig connectionConfig) throws IOException {
		boolean connected = false;
		long startTime = System.currentTimeMillis();
		// poll the non-blocking channel until connected or timed out
		while (!socketChannel.finishConnect()) {
			final long connectUsedTime = System.currentTimeMillis() - startTime;
			if (connectUsedTime > connectionConfig.getTimeoutMillis()) {
				XLog.i("NioSocketConnector", "connect timeout ...........");
				return false;
			}
		}
		connected = true;
		return connected;

	}

}
