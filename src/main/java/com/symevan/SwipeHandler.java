package com.symevan;

import android.content.Context;

import com.symevan.emv.TransConstants;
import com.symevan.utils.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every handler: its listeners, the show-log and connected flags, and the request/reply
 * over a link of frames 02 | LEN (2 bytes, big-endian) | payload | 03. The base has no link and no
 * transaction.
 */
public class SwipeHandler {

	protected final List<SwipeListener> swipeListeners = new CopyOnWriteArrayList<SwipeListener>();
	protected final Context context;
	private volatile boolean connected = false;
	private boolean showLog = false;

	private final Object requestLock = new Object();
	private String expected;
	private String reply;

	public SwipeHandler(Context context) {
		this.context = context;
	}

	public void addSwipeListener(SwipeListener listener) {
		swipeListeners.add(listener);
	}

	public boolean isShowLog() {
		return showLog;
	}

	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}

	public boolean isConnected() {
		return connected;
	}

	public int process() {
		return TransConstants.TRANS_ERROR;
	}

	/**
	 * Writes bytes on the link; false when there is none.
	 */
	public boolean write(byte[] data) {
		return false;
	}

	public static byte[] frame(byte[] payload) {
		byte[] frame = new byte[payload.length + 4];
		frame[0] = 0x02;
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		frame[frame.length - 1] = 0x03;
		return frame;
	}

	/**
	 * Sends a command payload (hex) in a frame and waits for the reply that echoes its CMD, or for
	 * any module packet when it is a module packet; null when none comes in time.
	 */
	public String transceive(String payload, long timeoutMs) {
		synchronized (requestLock) {
			synchronized (this) {
				expected = payload.startsWith("ef01") ? "ef01" : payload.substring(0, 2);
				reply = null;
				long end = System.currentTimeMillis() + timeoutMs;
				try {
					if (write(frame(StringUtils.convertHexToBytes(payload)))) {
						while (reply == null && System.currentTimeMillis() < end) {
							wait(Math.max(1, end - System.currentTimeMillis()));
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				expected = null;
				return reply;
			}
		}
	}

	/**
	 * A payload from the link, in hex: to the request waiting for it and to every listener.
	 */
	public void onParseData(String data) {
		synchronized (this) {
			if (expected != null && data.startsWith(expected)) {
				reply = data;
				expected = null;
				notifyAll();
			}
		}
		SwipeEvent event = new SwipeEvent(data);
		for (SwipeListener listener : swipeListeners) {
			listener.onParseData(event);
		}
	}

	/**
	 * A change of the connected flag, told to every listener; a connected handler's link serves
	 * Settings.
	 */
	protected void setConnected(boolean connected) {
		if (this.connected == connected) {
			return;
		}
		this.connected = connected;
		if (connected) {
			Settings.getInstance(this);
		}
		SwipeEvent event = new SwipeEvent(null);
		for (SwipeListener listener : swipeListeners) {
			if (connected) {
				listener.onConnected(event);
			} else {
				listener.onDisconnected(event);
			}
		}
	}

}
