/*
 * Reassembles one length-prefixed package from fragments. put() appends bytes to a fixed buffer
 * and reads the first four bytes as the total package length, header included. Once that many
 * bytes are present, it offers a copy to the shared queue and starts over. Between fragments,
 * getNeedLength() tells the caller how many more bytes complete the package.
 */
package com.gallalia.gk.io.socket;

import com.gallalia.gk.battle.tools.ByteUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * 数据包拆包与组包
 */
public class BugPackageDecoder {

	private static final int BUF_SIZE = 1024 * 4 + 2;
	private byte[] buf;
	private int position = 0;
	private BlockingQueue<ByteBuffer> receivedMsgQueue;
	private int needLength;
	private int packageLength;

	public BugPackageDecoder(final BlockingQueue<ByteBuffer> receivedMsgQueue) {
		buf = new byte[BUF_SIZE];
		this.receivedMsgQueue = receivedMsgQueue;
	}

	public BugPackageDecoder(final int BUF_SIZE,
			final BlockingQueue<ByteBuffer> receivedMsgQueue) {
		buf = new byte[BUF_SIZE];
		this.receivedMsgQueue = receivedMsgQueue;
	}

	public boolean hasRemain() {
		if (position > 0) {
			return true;
		}
		return false;
	}

	public int packageLength() {
		return packageLength;
	}

	public int getNeedLength() {
		return needLength;
	}

	public void put(final byte[] b) {
		// A fragment that does not fit discards both itself and everything gathered so far.
		if (b.length > buf.length - position) {
			reset();
			return;
		}
		System.arraycopy(b, 0, buf, position, b.length);
		position += b.length;
		if (position > 4) {
			// first 4 bytes hold the package length
			byte[] lenByte = new byte[4];
			System.arraycopy(buf, 0, lenByte, 0, 4);
			int len = ByteUtils.byteArray2int(lenByte);
			if (len < 4 || len > buf.length) {
				reset();
				return;
			}
			if (position >= len) {
				receivedMsgQueue.offer(ByteBuffer.wrap(Arrays.copyOf(buf, len)));
				reset();
			} else {
				// Example: a header of 100 with 30 bytes held gives needLength 70, which the
				// receiver takes from the start of its next read.
				packageLength = len;
				needLength = len - position;
			}
		}
	}

	private void reset() {
		position = 0;
		packageLength = 0;
		needLength = 0;
	}
}
