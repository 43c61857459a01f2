/*
 * Printer states passed to listeners through onPrintStatus.
 */
package com.symevan.enums;

public enum PrintStatus {

	ENTER, EXIT, IMAGES, NO_PAPER, LACK_PAPER, PRINTING
	
}
