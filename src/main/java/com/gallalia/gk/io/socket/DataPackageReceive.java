/*
 * Reads the socket on its own thread and splits the byte stream into length-prefixed packages.
 * start() creates and starts the thread. The thread registers the channel for reads on a private
 * selector, drains each readable event into receiveBuffer, and passes the bytes to
 * handleReceiveEvent(). Complete packages go to the ConnectionConfig's received queue, a four-byte
 * package only sets keeplive, and a trailing fragment is kept in a BugPackageDecoder until the
 * next read completes it. Any exception ends the thread and shuts the session down; a
 * ConnectException also calls onConnectionFail().
 */
package com.gallalia.gk.io.socket;

import com.gallalia.gk.battle.tools.ByteUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class DataPackageReceive {

	private NioSocketSession session;

	private ConnectionConfig connectionConfig;

	private SocketChannel socketChannel;

	private Selector selector;

	private ByteBuffer receiveBuffer;

	private Thread worker;

	public DataPackageReceive(final SocketChannel socketChannel,
			final ConnectionConfig connectionConfig,
			final NioSocketSession session) throws IOException {
		this.session = session;
		this.socketChannel = socketChannel;
		this.connectionConfig = connectionConfig;
		// This size caps one read burst: once the buffer is full, read returns 0, and the rest
		// stays in the socket until the next select.
		receiveBuffer = ByteBuffer.allocate(connectionConfig
				.getReceivedBufferBlock());
		selector = Selector.open();
	}

	public void start() {
		worker = new Thread() {
			@Override
			public void run() {
				super.run();
				receive();
			}

		};
		worker.start();
	}

	public void shundown() {
		if (!worker.isInterrupted()) {
			worker.interrupt();
		}
		try {
			socketChannel.close();
			selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void receive() {
		try {
			socketChannel.register(selector, SelectionKey.OP_READ);
			// The decoder lives only for this thread's run, so a partial package does not outlast
			// it.
			BugPackageDecoder bugPackageDecoder = new BugPackageDecoder(
					connectionConfig.getReceivedPackageQueue());
			while (!Thread.currentThread().isInterrupted()) {
				// select(0) blocks with no timeout until data arrives; an interrupt of this thread
				// or a close of the selector also wakes it.
				selector.select(0);
				Set<SelectionKey> selectionKeys = selector.selectedKeys();
				Iterator<SelectionKey> iterator = selectionKeys.iterator();
				while (iterator.hasNext()) {
					SelectionKey selectionKey = iterator.next();
					if (selectionKey.isReadable()) {
						socketChannel = (SocketChannel) selectionKey.channel();
						int len = 0;
						while (true) {
							int cnt = socketChannel.read(receiveBuffer);
							// A negative count on the first read means the peer closed the stream;
							// this is turned into ClosedChannelException so that the catch below
							// shuts the session down.
							if (cnt < 0 && len == 0) {
								throw new ClosedChannelException();
							}
							if (cnt <= 0) {
								break;
							}
							len += cnt;
						}
						((Buffer) receiveBuffer).flip();
						handleReceiveEvent(receiveBuffer, len,
								bugPackageDecoder);
						selectionKey.interestOps(SelectionKey.OP_READ);
					}
					// The selector never clears selectedKeys by itself, so without this removal
					// the same key would be handled again.
					iterator.remove();
				}
			}
		} catch (ClosedChannelException e) {
			e.printStackTrace();
			session.shunDown();
			if (connectionConfig.isKeeplive()) {
			}
		} catch (final ConnectException e) {
			e.printStackTrace();
			session.shunDown();
			connectionConfig.getSocketConnectionListener().onConnectionFail();
		} catch (final IOException e) {
			e.printStackTrace();
			session.shunDown();
			if (connectionConfig.isKeeplive()) {
			}
		} catch (final Exception e) {
			e.printStackTrace();
			session.shunDown();
		}
	}

	private void handleReceiveEvent(final ByteBuffer receiveBuffer, int len,
			BugPackageDecoder bugPackageDecoder) {
		if (receiveBuffer.hasRemaining()) {
			int offset = 0;
			// A package left unfinished by the previous read is completed first from the start of
			// this buffer. Example: if the decoder needs 70 bytes, bytes 0 to 69 finish it and
			// parsing resumes at offset 70.
			if (bugPackageDecoder.hasRemain()) {
				int needLength = bugPackageDecoder.getNeedLength();
				if (needLength < 0 || needLength > receiveBuffer.limit()) {
					((Buffer) receiveBuffer).clear();
					return;
				}
				byte[] bug = new byte[needLength];
				((Buffer) receiveBuffer).position(0);
				receiveBuffer.get(bug);
				bugPackageDecoder.put(bug);
				offset = needLength;
				((Buffer) receiveBuffer).position(offset);
			}
			int remain = len - offset;
			// With fewer than four bytes there is no complete length header, so the leftover bytes
			// go to the decoder instead.
			if (remain >= 4) {
				while (offset < len) {
					// Example: with len 30 and a first header of 10, a 10-byte package is taken,
					// offset becomes 10, remain becomes 20, and the next header is read at offset
					// 10.
					int msgLen = getMessageLength(offset);
					if (msgLen < 4) {
						// length field cannot be shorter than its own header
						((Buffer) receiveBuffer).clear();
						break;
					}
					if (msgLen <= remain) {
						byte[] data = new byte[msgLen];
						((Buffer) receiveBuffer).position(offset);
						receiveBuffer.get(data);
						offset += msgLen;
						remain -= msgLen;
						if (msgLen == 0x4) {
							// 心跳包
							connectionConfig.setKeeplive(true);
						} else {
							connectionConfig.offerReceivePackage(ByteBuffer
									.wrap(data));
						}
					} else {
						// The package runs past this read, so its available bytes seed the
						// decoder, whose header then tells how much the next read must supply.
						byte[] bug = new byte[remain];
						((Buffer) receiveBuffer).position(offset);
						receiveBuffer.get(bug);
						bugPackageDecoder.put(bug);
						((Buffer) receiveBuffer).clear();
						break;
					}
				}
				((Buffer) receiveBuffer).clear();
			} else {
				byte[] bug = new byte[remain];
				receiveBuffer.get(bug);
				bugPackageDecoder.put(bug);
				((Buffer) receiveBuffer).clear();
			}

		}

	}

	/**
	 * Moves receiveBuffer's position as a side effect, which is why callers set the position again
	 * before copying a package body.
	 */
	private int getMessageLength(int offset) {
		byte[] mesLen = new byte[4];
		((Buffer) receiveBuffer).position(offset);
		receiveBuffer.get(mesLen);
		int length = ByteUtils.byteArray2int(mesLen);
		return length;
	}

}
