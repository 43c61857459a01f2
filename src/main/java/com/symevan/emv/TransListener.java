package com.symevan.emv;

import java.util.Map;

/**
 * Receives the outcome of NFCEmvHandler.process, once per registered listener.
 */
public interface TransListener {
    
	/**
	 * Transaction Result Callback
	 * @param isSucceed
	 * @param result
	 */
    void onTransCompleted(boolean isSucceed, Map<String, Object> result);
}
