package com.symevan.enums;

/**
 * EMV states reported through SwipeListener.onEmvStatus.
 */
public enum EmvStatus {

	APPROVED, ONLINE, DECLINED, TERMINATED

}
