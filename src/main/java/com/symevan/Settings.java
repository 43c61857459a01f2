package com.symevan;

import com.symevan.utils.StringUtils;

import java.util.List;

/**
 * Commands to the reader over its handler's link: APDUs, the printer and, on a Z90, the
 * fingerprint module. One for the process, kept while its handler stays connected.
 */
public class Settings {

	public static final int SLOT_NFC = 0x01;

	private static final String MODULE_HEADER = "ef01ffffffff";

	private static Settings instance = null;

	private final SwipeHandler handler;
	private volatile boolean printing = false;
	private boolean fingerprintOnLink = false;

	private Settings(SwipeHandler handler) {
		this.handler = handler;
	}

	/**
	 * A new one for handler when there is none or the existing one's handler is not connected;
	 * else the existing one, so a handler without a link uses the connected reader's.
	 */
	public static synchronized Settings getInstance(SwipeHandler handler) {
		if (instance == null || !instance.handler.isConnected()) {
			instance = new Settings(handler);
		}
		return instance;
	}

	/**
	 * Command A1: the reply payload (A1, status, R-APDU) in hex, or null when none came in time.
	 */
	public String getDataWithAPDUForStr(int slot, String apdu) {
		return handler.transceive(String.format("a1%02x", slot) + apdu, 3000);
	}

	public boolean isPrinting() {
		return printing;
	}

	/**
	 * Command B1: true when the printer is ready.
	 */
	public boolean prnInit() {
		printing = print("b1");
		return printing;
	}

	/**
	 * Each raster block as command B2 until one is refused, then B3 to end the image.
	 */
	public void mPosPrnImg(List<byte[]> datas) {
		for (byte[] block : datas) {
			if (!print("b2" + StringUtils.convertBytesToHex(block))) {
				break;
			}
		}
		print("b3");
	}

	private boolean print(String payload) {
		String reply = handler.transceive(payload, 5000);
		if (reply != null && reply.startsWith("01", 2)) {
			printing = false;
		}
		return reply != null && reply.startsWith("00", 2);
	}

	/**
	 * Switches the fingerprint calls to the link (Z90).
	 */
	public void mPosFingerprintInit() {
		fingerprintOnLink = true;
	}

	/**
	 * Capture (71): the packet to send; on the link, the answer when the capture is done, else null.
	 */
	public String mPosFingerprintGetImg() {
		if (!fingerprintOnLink) {
			return modulePacket("01", "71");
		}
		return moduleCommand("71");
	}

	/**
	 * Upload (0A) of the whole image on the link; its data packets come in as swipe events.
	 */
	public void mPosFingerprintUploadImg() {
		handler.write(SwipeHandler.frame(StringUtils.convertHexToBytes(modulePacket("01", "0a"))));
	}

	/**
	 * The packet that uploads one chunk (0A + index in hex).
	 */
	public String mPosFingerprintUploadImg(String index) {
		return modulePacket("01", "0a" + index);
	}

	/**
	 * Baud rate (0E 04 N, N = rate / 9600): true when the module takes it.
	 */
	public boolean mPosFingerprintConfig(int rate) {
		return moduleCommand(String.format("0e04%02x", (rate / 9600) & 0xFF)) != null;
	}

	/**
	 * A module command over the link: its answer when the confirmation code is 00, else null.
	 */
	private String moduleCommand(String content) {
		String answer = handler.transceive(modulePacket("01", content), 3000);
		return answer != null && answer.startsWith("00", 18) ? answer : null;
	}

	/**
	 * PID and content (no checksum) of the module packet in a payload; the payload when it holds
	 * none.
	 */
	public String analysis2(String payload) {
		int at = payload.indexOf(MODULE_HEADER);
		if (at < 0) {
			return payload;
		}
		int len = Integer.parseInt(payload.substring(at + 14, at + 18), 16);
		return payload.substring(at + 12, at + 14) + payload.substring(at + 18, at + 14 + len * 2);
	}

	/**
	 * A module packet: header, PID, LEN (content and checksum), content, checksum of PID, LEN and
	 * content.
	 */
	public static String modulePacket(String pid, String content) {
		int len = content.length() / 2 + 2;
		int sum = Integer.parseInt(pid, 16) + (len >> 8) + (len & 0xFF);
		for (byte b : StringUtils.convertHexToBytes(content)) {
			sum += b & 0xFF;
		}
		return MODULE_HEADER + pid + String.format("%04x", len) + content + String.format("%04x", sum & 0xFFFF);
	}

}
