/*
 * Text styles for printed output, including combined bold italic.
 */
package com.symevan.enums;

public enum PrnTextStyle {

	NORMAL, BOLD, ITALIC, BOLD_ITALIC
	
}
