/*
 * Shared settings and state for one socket connection: address, port, connect timeout, retry
 * limit, buffer sizes, keep-alive interval, a keeplive flag and two blocking queues of
 * ByteBuffers. The connector, receiver and senders are each given a ConnectionConfig, and their
 * threads hand packages over through its queues. offerSendPackage() feeds takeSendPackage(), which
 * blocks until a buffer exists. The receive side fills the received queue for
 * takeReceivedPackage(). The listener must be registered before connecting, because the connector
 * and the receiver call it directly.
 */
package com.gallalia.gk.io.socket;

import android.annotation.SuppressLint;

import com.gallalia.gk.battle.tools.XLog;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

@SuppressLint("NewApi")
public class ConnectionConfig {

	/**
	 * 默认超时10s
	 */
	private static final long TIME_OUT = 10000;
	/**
	 * 发送数据包缓冲区大小
	 */
	private static final int SEND_BUFFER_BLOCK = 1024;
	/**
	 * 接收数据包缓冲区大小
	 */
	private static final int RECEIVED_BUFFER_BLOCK = 1024;
	/**
	 * 最大重试次数
	 */
	private static final int MAX_RETRY_COUNT = 5;
	/**
	 * 默认保活包发送间隔30S
	 */
	private static final long KEEPLIVE_TIME_MILLS = 30 * 1000;

	/**
	 * 连接的地址
	 */
	private String address = "";

	/**
	 * 监听的端口
	 */
	private int port;

	/**
	 * 超时时间
	 */
	private long timeoutMillis = TIME_OUT;

	/**
	 * 重试次数
	 */
	private int maxRetry = MAX_RETRY_COUNT;

	/**
	 * 发送数据包缓冲区大小;
	 */
	private int sendBufferBlock;

	/**
	 * 接收数据包缓冲区大小
	 */
	private int receivedBufferBlock;

	/**
	 * 心跳间隔
	 */
	private long keepliveInterval = KEEPLIVE_TIME_MILLS;

	/**
	 * 心跳是否正常
	 */
	private volatile boolean keeplive = false;

	/**
	 * 收到包
	 */
	private BlockingQueue<ByteBuffer> receivedPackageQueue;

	/**
	 * 待发送包
	 */
	private BlockingQueue<ByteBuffer> sendPackageQueue;

	/**
	 * socket连接监听
	 */
	private SocketConnectionListener socketConnectionListener;

	/**
	 * Both buffer sizes start at 1024 and both queues are created here; the two-argument
	 * constructor delegates here, so every instance has non-null queues.
	 */
	public ConnectionConfig(final String address, final int port,
			final long timeoutMillis) {
		this.address = address;
		this.port = port;
		this.timeoutMillis = timeoutMillis;
		sendBufferBlock = SEND_BUFFER_BLOCK;
		receivedBufferBlock = RECEIVED_BUFFER_BLOCK;
		// A LinkedBlockingDeque created without a capacity is bounded only by Integer.MAX_VALUE,
		// so offer() practically never refuses a package.
		receivedPackageQueue = new LinkedBlockingDeque<ByteBuffer>();
		sendPackageQueue = new LinkedBlockingDeque<ByteBuffer>();
	}

	public ConnectionConfig(final String address, final int port) {
		this(address, port, TIME_OUT);
	}

	/**
	 * 注册连接监听
	 * 
	 * @param socketConnectionListener
	 */
	public void regsiterSocketConnectionListener(
			final SocketConnectionListener socketConnectionListener) {
		// Only one listener is kept; a second registration replaces the first, but senders already
		// built keep the one they copied.
		this.socketConnectionListener = socketConnectionListener;
	}

	public SocketConnectionListener getSocketConnectionListener() {
		return socketConnectionListener;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(final int port) {
		this.port = port;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	/**
	 * The connector rereads this on every polling pass, so a change also affects a connect already
	 * in progress.
	 */
	public void setTimeoutMillis(final long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public int getSendBufferBlock() {
		return sendBufferBlock;
	}

	public void setSendBufferBlock(final int sendBufferBlock) {
		this.sendBufferBlock = sendBufferBlock;
	}

	public int getReceivedBufferBlock() {
		return receivedBufferBlock;
	}

	public void setReceivedBufferBlock(final int receivedBufferBlock) {
		this.receivedBufferBlock = receivedBufferBlock;
	}

	/**
	 * @return the keepliveInterval
	 */
	public long getKeepliveInterval() {
		return keepliveInterval;
	}

	/**
	 * @param keepliveInterval
	 *            the keepliveInterval to set
	 */
	public void setKeepliveInterval(final long keepliveInterval) {
		// The heartbeat sender reads this before each sleep, so a change applies from the next
		// heartbeat on.
		this.keepliveInterval = keepliveInterval;
	}

	/**
	 * @return the keeplive
	 */
	public synchronized boolean isKeeplive() {
		// The flag is set true by the connector on success and by the receiver on each four-byte
		// package, and set false when connecting fails or a sender fails.
		return keeplive;
	}

	/**
	 * @param keeplive
	 *            the keeplive to set
	 */
	public synchronized void setKeeplive(final boolean keeplive) {
		this.keeplive = keeplive;
	}

	/**
	 * @return the maxRetry
	 */
	public int getMaxRetry() {
		return maxRetry;
	}

	/**
	 * @param maxRetry
	 *            the maxRetry to set
	 */
	public void setMaxRetry(final int maxRetry) {
		this.maxRetry = maxRetry;
	}

	public BlockingQueue<ByteBuffer> getReceivedPackageQueue() {
		return receivedPackageQueue;
	}

	public BlockingQueue<ByteBuffer> getSendPackageQueue() {
		XLog.i("wanges", "sendPackageQueue:" + sendPackageQueue.size());
		return sendPackageQueue;
	}

	public void offerSendPackage(final ByteBuffer byteBuffer) {
		sendPackageQueue.offer(byteBuffer);
	}

	public void offerReceivePackage(final ByteBuffer byteBuffer) {
		receivedPackageQueue.offer(byteBuffer);
	}

	/**
	 * Blocks the calling thread until a buffer is queued; an interrupt ends the wait with
	 * InterruptedException, which the send loop treats as a failure.
	 */
	public ByteBuffer takeSendPackage() throws InterruptedException {
		return sendPackageQueue.take();
	}

	public ByteBuffer takeReceivedPackage() throws InterruptedException {
		return receivedPackageQueue.take();
	}

}
