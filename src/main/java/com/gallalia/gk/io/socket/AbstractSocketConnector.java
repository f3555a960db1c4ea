/*
 * Holds the remote address and the ConnectionConfig for a connector and keeps their host and port
 * in step when an address is set. Both public connect() calls first run the subclass's init() to
 * open a fresh channel, then the protected connect(ConnectionConfig), which does the connecting. A
 * subclass therefore sees the calls in the order init, then connect.
 */
package com.gallalia.gk.io.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public abstract class AbstractSocketConnector implements IoConnector {

	private ConnectionConfig connectionConfig;

	private SocketAddress remoteAddress;
	protected NioSocketSession nioSocketSession;

	public AbstractSocketConnector(final ConnectionConfig connectionConfig,
			final NioSocketSession nioSocketSession) {
		this.connectionConfig = connectionConfig;
		// The address is built from the config only here; later changes to the config's address or
		// port alone leave remoteAddress as it was.
		remoteAddress = new InetSocketAddress(connectionConfig.getAddress(),
				connectionConfig.getPort());
		this.nioSocketSession = nioSocketSession;
	}

	@Override
	public long getConnectTimeoutMillis() {
		return connectionConfig.getTimeoutMillis();
	}

	@Override
	public void setConnectTimeoutMillis(final long connectTimeoutInMillis) {
		connectionConfig.setTimeoutMillis(connectTimeoutInMillis);
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	@Override
	public void setDefaultRemoteAddress(final SocketAddress defaultRemoteAddress) {
		remoteAddress = defaultRemoteAddress;
		// Any SocketAddress other than InetSocketAddress fails this cast with ClassCastException,
		// after remoteAddress has already been replaced.
		InetSocketAddress remoteAddress = (InetSocketAddress) defaultRemoteAddress;
		connectionConfig.setAddress(remoteAddress.getHostName());
		connectionConfig.setPort(remoteAddress.getPort());
	}

	@Override
	public void connect() throws IOException {
		init();
		connect(connectionConfig);
	}

	@Override
	public void connect(final SocketAddress remoteAddress) throws IOException {
		init();
		this.remoteAddress = remoteAddress;
		final InetSocketAddress inetSocketAddress = (InetSocketAddress) remoteAddress;
		connectionConfig.setAddress(inetSocketAddress.getHostName());
		connectionConfig.setPort(inetSocketAddress.getPort());
		connect(connectionConfig);

	}

	@Override
	public ConnectionConfig getConnectionConfig() {
		return connectionConfig;
	}

	@Override
	public void setConnectionConfig(final ConnectionConfig connectionConfig) {
		// Swapping the config does not recompute remoteAddress, which still holds the previous
		// host and port.
		this.connectionConfig = connectionConfig;
	}

	protected abstract SocketChannel getChannel();

	protected abstract void destroy() throws IOException;

	protected abstract void connect(ConnectionConfig connectionConfig)
			throws IOException;

	protected abstract void init() throws IOException;

	protected abstract Selector getSelector();

}
