package com.symevan.utils;

/**
 * Base16 (hex) decoding, the same as StringUtils.convertHexToBytes.
 */
public class Base16EnDecoder {

	public static byte[] Decode(String hex) {
		return StringUtils.convertHexToBytes(hex);
	}

}
