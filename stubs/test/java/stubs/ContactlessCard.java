package stubs;

import com.symevan.utils.StringUtils;

import java.security.MessageDigest;
import java.util.Arrays;

import mobile.android.emvl2test.activity.Tlv;

/**
 * Stand-in for a contactless EMV card (hardware) with an offline balance. SELECT of its AID, then
 * GPO: an amount within the balance is approved offline (CID 40) and lowers it; above it, CID 80
 * (online). Other commands: 6D00.
 */
public class ContactlessCard {

	private static final String AID = "A000000333010101";

	private final String pan;
	private final String expiry;
	/** In minor units. */
	public long balance;
	private int atc = 0;
	private boolean selected = false;

	/**
	 * expiry as YYMM.
	 */
	public ContactlessCard(String pan, String expiry, long balance) {
		this.pan = pan;
		this.expiry = expiry;
		this.balance = balance;
	}

	public byte[] apdu(byte[] command) {
		String c = StringUtils.convertBytesToHex(command).toUpperCase();
		if (c.startsWith("00A4040008" + AID)) {
			selected = true;
			return MposProcessor.concat(Tlv.encode(0x6F, Tlv.encode(0x84, hex(AID))), hex("9000"));
		}
		if (!selected || !c.startsWith("80A8000008" + "8306")) {
			return hex("6D00");
		}
		long amount = Long.parseLong(c.substring(14, 26));
		int cid = amount <= balance ? 0x40 : 0x80;
		if (cid == 0x40) {
			balance -= amount;
		}
		atc++;
		String track2 = pan + "D" + expiry + "201";
		if (track2.length() % 2 != 0) {
			track2 += "F";
		}
		byte[] template = new byte[0];
		String[] tlvs = {"82", "0040", "9F36", String.format("%04X", atc), "9F26", cryptogram(amount),
				"9F27", String.format("%02X", cid), "9F10", String.format("07010103%02X0000", cid), "57", track2,
				"5F34", "01", "9F5D", String.format("%012d", balance)};
		for (int i = 0; i < tlvs.length; i += 2) {
			template = MposProcessor.concat(template, Tlv.encode(Integer.parseInt(tlvs[i], 16), hex(tlvs[i + 1])));
		}
		return MposProcessor.concat(Tlv.encode(0x77, template), hex("9000"));
	}

	private String cryptogram(long amount) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((amount + ":" + atc + ":" + pan).getBytes());
			return StringUtils.convertBytesToHex(Arrays.copyOf(digest, 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hex(String s) {
		return StringUtils.convertHexToBytes(s);
	}

}
