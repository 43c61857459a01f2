/*
 * Shared constants for card transactions: the payment-method codes, the overall result codes, the
 * outcome values of the contactless kernel, and the string keys of the result map that is passed
 * to TransListener.onTransCompleted.
 */
package com.symevan.emv;

public class TransConstants {

    // Payment Method
	public static int SWIPE_MAG = 1;
	public static int SWIPE_IC = 2;
	public static int SWIPE_NFC = 3;
	
	// Trans Result
	public static int TRANS_OK = 0x00;
	public static int TRANS_ERROR = 0xFF;
	public static String TRANS_RESULT = "transResult";

    // NFC trans result
    public static int NFC_INIT = -01; // Transaction initialized
    public static int NFC_ONLINE = 0x80; // 128
    public static int NFC_APPROVE = 0x40; // 64
    public static int NFC_DECLINE = 0x00; // 0

    // Card Trans info
    public static String CARD_MASKEDPAN = "maskedPAN";
	public static String CARD_EXPIRYDATE = "expiryDate";
	public static String CARD_HOLDERNAME = "cardHolderName";
	public static String CARD_TRACK1LEN = "track1Length";
	public static String CARD_TRACK2LEN = "track2Length";
	public static String CARD_TRACK3LEN = "track3Length";
	public static String CARD_TRACK1 = "track1";
	public static String CARD_TRACK2 = "track2";
	public static String CARD_TRACK3 = "track3";
	public static String CARD_55FIELD = "iccData";
	public static String CARD_TYPE = "cardType";
	public static String CARD_BALANCE = "balance";
	public static String CARD_SEQ = "icSeq";

}
