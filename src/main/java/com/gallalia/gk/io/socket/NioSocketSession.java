/*
 * Manages one socket connection over its life. init creates a NioSocketConnector on a background
 * thread and connects it, and reports an IOException through the config's listener as
 * onConnectionFail. When connectCompleted is called, process starts a data sender, a keep-alive
 * sender and a receiver. All three share the connector's channel, the same ConnectionConfig and
 * this session. shunDown stops whichever of the three exist, and isConnected reads the keeplive
 * flag from the shared config.
 */
package com.gallalia.gk.io.socket;

import android.util.Log;

import com.gallalia.gk.battle.tools.XLog;

import java.io.IOException;

public class NioSocketSession {
	private ConnectionConfig connectionConfig;
	private NioSocketConnector nioSocketConnector;
	private AbstractPackageSend dataPackageSend;
	private AbstractPackageSend keeplivePackageSend;
	private DataPackageReceive dataPackageReceive;

	public NioSocketSession(ConnectionConfig connectionConfig) {
		this.connectionConfig = connectionConfig;
	}

	/**
	 * Returns at once. nioSocketConnector is assigned only inside the new thread, so it stays null
	 * until that thread has run.
	 */
	public void init() {
		new Thread() {
			public void run() {
				super.run();
				nioSocketConnector = new NioSocketConnector(connectionConfig,
						NioSocketSession.this);
				try {
					nioSocketConnector.init();
					nioSocketConnector.connect();
				} catch (IOException e) {
					e.printStackTrace();
					connectionConfig.getSocketConnectionListener()
							.onConnectionFail();
				}
			}
		}.start();

	}

	// connection completed
	public void connectCompleted() {
		Log.i("NioSocketSession", "NioSocketSession connectCompleted");
		// start manage receive,send as well as the heartbeat
		process();
	}

	/**
	 * Both start methods call getChannel on nioSocketConnector, so process must not run before
	 * init's thread has created the connector, or it throws a NullPointerException.
	 */
	public void process() {
		startSendPackage();
		startReceivePackage();
	}

	private void startSendPackage() {

		dataPackageSend = new DataPackageSend(nioSocketConnector.getChannel(),
				connectionConfig, this);
		dataPackageSend.start();

		keeplivePackageSend = new KeepAlivePackageSend(
				nioSocketConnector.getChannel(), connectionConfig,this);
		keeplivePackageSend.start();
	}

	private void startReceivePackage() {
		// If the receiver fails to construct, the error is only logged. The senders started just
		// before keep running, and dataPackageReceive stays null.
		try {
			dataPackageReceive = new DataPackageReceive(
					nioSocketConnector.getChannel(), connectionConfig,
					NioSocketSession.this);
			dataPackageReceive.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each worker is null-checked, so this can run before process has started any of them, or
	 * after a partial start.
	 */
	public void shunDown() {

		if (dataPackageSend != null)
			dataPackageSend.shundown();
		if (keeplivePackageSend != null)
			keeplivePackageSend.shundown();
		if (dataPackageReceive != null)
			dataPackageReceive.shundown();
		XLog.i("NioSocketSession", "NioSocketSession shunDown()....");
	}

	/**
	 * Reflects the config's keeplive flag, not a direct check of the channel.
	 */
	public boolean isConnected() {
		return connectionConfig.isKeeplive();
	}
}
