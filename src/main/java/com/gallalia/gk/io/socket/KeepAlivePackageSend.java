/*
 * Heartbeat sender: each loop pass sleeps for the configured keep-alive interval, then writes a
 * four-byte package that holds only its length field, 4. The receiver treats any package of length
 * 4 as a heartbeat and only sets keeplive.
 */
package com.gallalia.gk.io.socket;

import com.gallalia.gk.battle.tools.ByteUtils;
import com.gallalia.gk.battle.tools.XLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * 心跳
 */
public class KeepAlivePackageSend extends AbstractPackageSend {

	private int retry = 0;

	private boolean isRunning = true;

	public KeepAlivePackageSend(final SocketChannel socketChannel,
			final ConnectionConfig config, final NioSocketSession session) {
		super(socketChannel, config, session);
	}

	@Override
	protected void handleSendEvent() throws InterruptedException, IOException {
		Thread.sleep(connectionConfig.getKeepliveInterval());
		sendPackage(buildKeeplivePackage());
		XLog.i("wanges", "KeepAlivePackageSend....");
	}

	private ByteBuffer buildKeeplivePackage() {
		ByteBuffer sendBuffer = ByteBuffer.allocate(4);
		byte[] buf = ByteUtils.int2ByteArray(4);
		sendBuffer.put(buf);
		((Buffer) sendBuffer).flip();
		return sendBuffer;
	}

}
