package com.symevan;

/**
 * Terminal models: a Z91 reaches its fingerprint module through SmartPosJni, a Z90 through the
 * reader link.
 */
public class Constants {

	public static final String POS_Z90 = "Z90";
	public static final String POS_Z91 = "Z91";

}
