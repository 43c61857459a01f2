package com.symevan.utils;

/**
 * Emptiness test for any reference: null, or an empty string.
 */
public class HCBoolean {

	public static boolean isEmpty(Object value) {
		return value == null || "".equals(value);
	}

}
