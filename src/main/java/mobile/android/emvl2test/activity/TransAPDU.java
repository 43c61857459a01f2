package mobile.android.emvl2test.activity;

/**
 * Callback supplying a data path and the raw APDU exchange.
 */
public interface TransAPDU {
	public String onGetDataPath();
	public byte[] onTransmitApdu(byte[] cmd);
}
