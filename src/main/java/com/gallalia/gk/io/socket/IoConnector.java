/*
 * Contract for a socket connector: a connect timeout, a remote address, a ConnectionConfig, and
 * two connect calls, one using the stored address.
 */
package com.gallalia.gk.io.socket;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * socket connection
 */
public interface IoConnector {

	long getConnectTimeoutMillis();

	void setConnectTimeoutMillis(long connectTimeoutInMillis);

	SocketAddress getRemoteAddress();

	void setDefaultRemoteAddress(SocketAddress defaultRemoteAddress);

	ConnectionConfig getConnectionConfig();

	void setConnectionConfig(ConnectionConfig connectionConfig);

	void connect() throws IOException;

	void connect(SocketAddress remoteAddress) throws IOException;
}
