package com.zalbevan.decryptinstallationlibrary;

public class Decryptinstallationlibrary {
	public native  String decypttext(byte[] array);
	public native boolean decyptboolean(byte[] array);
	public  native int decyptcode(byte[] array);

}
