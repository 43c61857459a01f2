package mobile.android.emvl2test.activity;

import com.android.citic.lib.utils.ISOUtil;
import com.symevan.utils.StringUtils;

import java.io.File;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's EMV level 2 kernel (a native library that is not here): a plain
 * contactless kernel. It selects the application, sends GPO with the amount (PDOL 9F02 06) and
 * keeps the card's TLVs with the terminal data it holds itself.
 */
public class EmvCoreJNI {

	private static final String AID = "A000000333010101";

	private TransAPDU trans;
	private String amount = "000000000000";
	private final Map<Integer, byte[]> data = new LinkedHashMap<Integer, byte[]>();

	/**
	 * The kernel's data folder.
	 */
	public String exists() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "emvl2");
		dir.mkdirs();
		return dir.getPath();
	}

	public void addTransMethod(TransAPDU trans) {
		this.trans = trans;
	}

	/**
	 * The amount: 12 digits in minor units.
	 */
	public void EmvQTransParamInit(String amount) {
		this.amount = amount;
	}

	/**
	 * Runs the transaction: result = CID (40 approved, 80 online, 00 declined), balance = 9F5D.
	 * 0 when done, non-zero when an exchange with the card fails.
	 */
	public int EmvQTrans(byte[] balance, byte[] result, byte[] cvmType) {
		data.clear();
		byte[] unpredictable = new byte[4];
		new SecureRandom().nextBytes(unpredictable);
		put(0x9F02, amount);
		put(0x9A, LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")));
		put(0x9C, "00");
		put(0x5F2A, "0156");
		put(0x9F1A, "0156");
		put(0x95, "0000000000");
		put(0x84, AID);
		data.put(0x9F37, unpredictable);
		if (!exchange("00A4040008" + AID + "00")) {
			return 1;
		}
		if (!exchange("80A8000008" + "8306" + amount + "00")) {
			return 2;
		}
		byte[] cid = data.get(0x9F27);
		if (cid == null) {
			return 3;
		}
		result[0] = cid[0];
		cvmType[0] = 0;
		byte[] cardBalance = data.get(0x9F5D);
		if (cardBalance != null) {
			System.arraycopy(cardBalance, 0, balance, 0, Math.min(balance.length, cardBalance.length));
		}
		return 0;
	}

	private void put(int tag, String hex) {
		data.put(tag, StringUtils.convertHexToBytes(hex));
	}

	private boolean exchange(String command) {
		byte[] r = trans.onTransmitApdu(StringUtils.convertHexToBytes(command));
		if (r == null || r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
			return false;
		}
		Tlv.parse(r, 0, r.length - 2, data);
		return true;
	}

	/**
	 * The TLVs of the tags held, in the order asked, upper-case hex.
	 */
	public String getIcField(int[] tags) {
		StringBuilder sb = new StringBuilder();
		for (int tag : tags) {
			byte[] value = data.get(tag);
			if (value != null) {
				sb.append(ISOUtil.hexString(Tlv.encode(tag, value)));
			}
		}
		return sb.toString();
	}

	public String EmvGetTLVData(int tag) {
		byte[] value = data.get(tag);
		return value == null ? null : ISOUtil.hexString(value);
	}

}
