/*
 * Runs a send loop on its own thread over a SocketChannel. The constructor builds the thread
 * through init(), and start() launches it. Each pass calls the subclass's handleSendEvent() while
 * the channel is open and connected; otherwise the thread sleeps two seconds and checks again. Any
 * I/O failure or interrupt stops the loop for good and, if the ConnectionConfig still reports
 * keeplive, clears that flag and calls onDisconnected(). shundown() interrupts the thread and
 * closes the channel.
 */
package com.gallalia.gk.io.socket;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

public abstract class AbstractPackageSend implements IPackageSend {

	private NioSocketSession session;
	protected SocketChannel socketChannel;
	protected ConnectionConfig connectionConfig;
	protected Thread worker;
	protected SocketConnectionListener socketConnectionListener;
	private boolean enableSendMessge = true;

	public AbstractPackageSend(final SocketChannel socketChannel,
			final ConnectionConfig connectionConfig,
			final NioSocketSession session) {
		this.socketChannel = socketChannel;
		this.connectionConfig = connectionConfig;
		this.session = session;
		// The listener is copied once here, so it must already be registered on the config when
		// this object is built; registering a new one later does not reach this sender.
		this.socketConnectionListener = connectionConfig
				.getSocketConnectionListener();
		// init() is called from the constructor, so a subclass override runs before that
		// subclass's own field initialisers.
		init();
	}

	protected void init() {
		worker = new Thread() {
			@Override
			public void run() {
				super.run();
				onHandleSendEvent();
			}

		};
	}

	public void start() {
		if (worker != null) {
			worker.start();
		}
	}

	public void shundown() {
		if (!worker.isInterrupted()) {
			worker.interrupt();
		}
		Log.i("AbstractPackageSend", " shundown worker interrupt");
		try {
			socketChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void onHandleSendEvent() {
		// Only handleException() clears enableSendMessge, so after one failure this thread never
		// sends again, even if the channel reconnects.
		while (enableSendMessge && !Thread.currentThread().isInterrupted()) {
			if (socketChannel.isOpen() && socketChannel.isConnected()) {
				try {
					handleSendEvent();
				} catch (ClosedChannelException e) {
					e.printStackTrace();
					handleException();
					Log.i("AbstractPackageSend",
							"onHandleSendEvent ClosedChannelException");
				} catch (InterruptedException e) {
					e.printStackTrace();
					handleException();
					Log.i("AbstractPackageSend",
							"onHandleSendEvent InterruptedException");
				} catch (IOException e) {
					e.printStackTrace();
					handleException();
				}
			} else {
				// not connected yet: wait and check again
				try {
					Log.i("AbstractPackageSend", "send msg Thread.sleep(2000)");
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					handleException();
					Log.i("AbstractPackageSend",
							"onHandleSendEvent sleep   InterruptedException");
				}
			}
		}
	}

	private void handleException() {
		enableSendMessge = false;
		// Clearing keeplive here means a later sender failure that finds it already false does not
		// report onDisconnected() a second time.
		if (connectionConfig.isKeeplive()) {
			connectionConfig.setKeeplive(false);
			socketConnectionListener.onDisconnected();
		}
	}

	protected void sendPackage(final ByteBuffer buffer) throws IOException {
		socketChannel.write(buffer);
	}

	protected abstract void handleSendEvent() throws InterruptedException,
			ClosedChannelException, IOException;

}
