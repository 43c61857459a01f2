package com.symevan.fingerprint;

public interface FingerprintListener {
	/**
	 * Enrollment Progress
	 * @param fingerId
	 * @param progress
	 * @param action
	 */
	void onEnrollmentProgress(int fingerId, int progress, int action);

	/**
	 * Authenticate Error
	 * @param errMsgId
	 */
	void onAuthenticationFailed(int errMsgId);

	/**
	 * Authenticate Success
	 * @param fingerId
	 * @param cryptoObject
	 */
	void onAuthenticationSucceeded(int fingerId, Object cryptoObject);

	/**
	 * onGetImageComplete
	 * @param bytGetImg
	 * @param outData
	 */
	void onGetImageComplete(String bytGetImg, byte[] outData);

}
