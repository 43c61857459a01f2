package com.fentavel;

/**
 * Thin wrapper over native methods; every call goes through the loaded SmartPosJni library and
 * holds no state of its own.
 */
public class SmartPosJni
{
	/**
	 * Port numbers passed as the com argument of the sdkUart methods; only these two are defined
	 * here.
	 */
	public static final byte SDK_COM0 = 0;
	public static final byte SDK_COM2 = 2;

	static
	{
		// The static block runs once when the class is first loaded, so any native call fails with
		// UnsatisfiedLinkError if the library is absent.
		System.loadLibrary("SmartPosJni");
	}

	/**
	 * Constructor does nothing; an instance only gives access to the native methods.
	 */
	public SmartPosJni()
	{
	}

	/**
	 * Show sdk log of function call.
	 * 
	 * @param bshow
	 *            show/hide flag
	 */
	public native void sdkShowLog(int bshow);

	/**
	 * Open current uart com.
	 * 
	 * @param com
	 *            one of SDK_COM0 and SDK_COM2.
	 * @param baud
	 *            baud rate
	 */
	public native int sdkUartOpen(byte com, int baud);

	/**
	 * Clear uart com data.
	 * 
	 * @param com
	 *            one of SDK_COM0 and SDK_COM2.
	 */
	public native int sdkUartClear(byte com);

	/**
	 * Send uart com data.
	 * 
	 * @param com
	 *            one of SDK_COM0 and SDK_COM2.
	 * @param data
	 *            data to send
	 * @param len
	 *            data length
	 */
	public native int sdkUartSend(byte com, byte[] data, int len);

	/**
	 * Receive uart com data.
	 * 
	 * @param com
	 *            one of SDK_COM0 and SDK_COM2.
	 * @param data
	 *            received data
	 * @param wtimeoutms
	 *            receive timeout in ms
	 */
	public native int sdkUartRecv(byte com, byte[] data, int wtimeoutms);

	/**
	 * Close uart com.
	 * 
	 * @param com
	 *            one of SDK_COM0 and SDK_COM2.
	 */
	public native int sdkUartClose(byte com);

	/**
	 * Open fp com.
	 */
	public native int sdkFingerOpen();

	/**
	 * Close fp com.
	 */
	public native int sdkFingerClose();

	/**
	 * send data to fp.
	 * 
	 * @param data
	 *            data to send
	 * @param len
	 *            data length
	 */
	public native int sdkFingerSend(byte[] data, int len);

	/**
	 * Receive data from fp.
	 * 
	 * @param data
	 *            received data
	 * @param len
	 *            received data length
	 * @param wtimeoutms
	 *            receive timeout in ms.
	 */
	public native int sdkFingerRecv(byte[] data, int len, int wtimeoutms);

}
