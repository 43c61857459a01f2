/*
 * Card and key events delivered to listeners through onCardDetect.
 */
package com.symevan.enums;

public enum CardDetected {

	INSERTED, REMOVED, SWIPED, MAGERR, ICCHIP, 
	ISWRITEOK, ISWRITEFAILED, ISERASEOK, ISERASEFAILED, ISREADFAILED, ISREADOK, 
	KEYENTER, KEYCANCEL,
	NFC_TYPEA, NFC_TYPEB, NFC_M1
}
