package mobile.android.emvl2test.activity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Part of the EMV kernel stand-in (and used by the card stand-in): BER-TLV as EMV uses it, tags of
 * one or two bytes, lengths up to 255.
 */
public class Tlv {

	public static byte[] encode(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tag > 0xFF) {
			out.write(tag >> 8);
		}
		out.write(tag);
		if (value.length > 0x7F) {
			out.write(0x81);
		}
		out.write(value.length);
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	/**
	 * Puts the primitive TLVs of b[off..end) into out, walking into constructed ones.
	 */
	public static void parse(byte[] b, int off, int end, Map<Integer, byte[]> out) {
		while (off < end) {
			int tag = b[off++] & 0xFF;
			boolean constructed = (tag & 0x20) != 0;
			if ((tag & 0x1F) == 0x1F) {
				tag = (tag << 8) | (b[off++] & 0xFF);
			}
			int len = b[off++] & 0xFF;
			if (len == 0x81) {
				len = b[off++] & 0xFF;
			}
			if (constructed) {
				parse(b, off, off + len, out);
			} else {
				out.put(tag, Arrays.copyOfRange(b, off, off + len));
			}
			off += len;
		}
	}

}
