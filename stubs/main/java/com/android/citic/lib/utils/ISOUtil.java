package com.android.citic.lib.utils;

import com.symevan.utils.StringUtils;

/**
 * Stand-in for the payment library's ISOUtil (not here): the two helpers the SDK calls.
 */
public class ISOUtil {

	/**
	 * Left-pads with zeros to len digits.
	 */
	public static String zeropad(String s, int len) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * Upper-case hex of the bytes.
	 */
	public static String hexString(byte[] b) {
		return StringUtils.convertBytesToHex(b).toUpperCase();
	}

}
