package stubs;

import com.symevan.Settings;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the fingerprint module (hardware), on the Z91 behind SmartPosJni's sdkFinger* and
 * on the Z90 behind the reader link. Its image is a ridge pattern computed per pixel; a finger is
 * on the sensor unless the caller lifts it.
 */
public class FingerprintModule {

	public boolean finger = true;

	/**
	 * The 8-bit grey image, 256 pixels wide.
	 */
	public static byte[] image(int rows) {
		byte[] image = new byte[256 * rows];
		for (int i = 0; i < image.length; i++) {
			double r = Math.hypot(i % 256 - 128, i / 256 - rows / 2);
			image[i] = (byte) (127.5 + 127.5 * Math.sin(r / 2.5 + Math.atan2(i / 256 - rows / 2, i % 256 - 128)));
		}
		return image;
	}

	/**
	 * The packets the module sends back for a command packet.
	 */
	public List<byte[]> handle(byte[] packet) {
		List<byte[]> out = new ArrayList<byte[]>();
		int contentLen = ((packet[7] & 0xFF) << 8 | (packet[8] & 0xFF)) - 2;
		int instruction = packet[9] & 0xFF;
		if (instruction == 0x71) {
			out.add(packet("07", new byte[] {(byte) (finger ? 0x00 : 0x02)}));
		} else if (instruction == 0x0A && contentLen == 2) {
			// Z91: one chunk of 2304 bytes, 8-bit grey, of a 256 x 360 image.
			int index = packet[10];
			out.add(packet(index == 39 ? "08" : "02", Arrays.copyOfRange(image(360), index * 2304, index * 2304 + 2304)));
		} else if (instruction == 0x0A) {
			// Z90: 288 packets of 128 bytes, 4-bit grey, two pixels a byte, of a 256 x 288 image.
			byte[] image = image(288);
			byte[] packed = new byte[image.length / 2];
			for (int i = 0; i < packed.length; i++) {
				packed[i] = (byte) ((image[2 * i] & 0xF0) | ((image[2 * i + 1] & 0xF0) >> 4));
			}
			for (int i = 0; i < 288; i++) {
				out.add(packet(i == 287 ? "08" : "02", Arrays.copyOfRange(packed, i * 128, i * 128 + 128)));
			}
		} else {
			int rate = instruction == 0x0E && packet[10] == 0x04 ? packet[11] : 0;
			out.add(packet("07", new byte[] {(byte) (rate >= 1 && rate <= 12 ? 0x00 : 0x01)}));
		}
		return out;
	}

	private static byte[] packet(String pid, byte[] content) {
		return StringUtils.convertHexToBytes(Settings.modulePacket(pid, StringUtils.convertBytesToHex(content)));
	}

}
