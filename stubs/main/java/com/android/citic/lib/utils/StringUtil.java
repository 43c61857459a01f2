package com.android.citic.lib.utils;

/**
 * Stand-in for the payment library's StringUtil (not here): amounts in minor units.
 */
public class StringUtil {

	/**
	 * Digits in minor units to an amount with two decimals: "000000012345" gives "123.45".
	 */
	public static String TwoWei(String digits) {
		long minor = Long.parseLong(digits);
		return String.format("%d.%02d", minor / 100, minor % 100);
	}

}
