/*
 * Sender for application packages: each loop pass blocks in takeSendPackage() until a buffer is
 * queued on the ConnectionConfig, then writes it to the channel; an interrupt while waiting ends
 * the loop.
 */
package com.gallalia.gk.io.socket;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * 数据包发送
 */
public class DataPackageSend extends AbstractPackageSend {

	public DataPackageSend(final SocketChannel socketChannel,
			final ConnectionConfig connectionConfig,
			final NioSocketSession session) {
		super(socketChannel, connectionConfig, session);
	}

	@Override
	protected void handleSendEvent() throws InterruptedException, IOException {
		ByteBuffer sendBuffer = connectionConfig.takeSendPackage();
		sendPackage(sendBuffer);
		byte[] msg = new byte[4];
		((Buffer) sendBuffer).position(0);
		sendBuffer.get(msg);

	}

}
