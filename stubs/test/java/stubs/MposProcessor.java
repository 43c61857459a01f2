package stubs;

import com.symevan.SwipeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the terminal's mPOS reader processor (hardware): reads the frames the SDK writes
 * and answers them. A1 goes to the contactless card placed on it (STATUS 01 when none), B1 to B3
 * to a printer with or without paper, module packets to the Z90 fingerprint module.
 */
public class MposProcessor {

	public ContactlessCard card;
	public boolean paper = true;
	public final List<byte[]> printed = new ArrayList<byte[]>();
	public final FingerprintModule module = new FingerprintModule();

	private byte[] received = new byte[0];
	private byte[] toSdk = new byte[0];

	/**
	 * Bytes toward the SDK, as the processor sends them.
	 */
	public synchronized void send(byte[] bytes) {
		toSdk = concat(toSdk, bytes);
		notifyAll();
	}

	/**
	 * What the SDK reads: up to buf.length bytes, waiting up to timeoutMs for any; 0 when none.
	 */
	public synchronized int read(byte[] buf, int timeoutMs) throws InterruptedException {
		if (toSdk.length == 0 && timeoutMs > 0) {
			wait(timeoutMs);
		}
		int n = Math.min(buf.length, toSdk.length);
		System.arraycopy(toSdk, 0, buf, 0, n);
		toSdk = Arrays.copyOfRange(toSdk, n, toSdk.length);
		return n;
	}

	/**
	 * Bytes from the SDK: each whole frame is answered.
	 */
	public synchronized void receive(byte[] bytes, int len) {
		received = concat(received, Arrays.copyOf(bytes, len));
		while (received.length > 0 && received[0] != 0x02) {
			received = Arrays.copyOfRange(received, 1, received.length);
		}
		while (received.length >= 4) {
			int payloadLen = (received[1] & 0xFF) << 8 | (received[2] & 0xFF);
			if (received.length < payloadLen + 4) {
				return;
			}
			byte[] payload = Arrays.copyOfRange(received, 3, 3 + payloadLen);
			received = Arrays.copyOfRange(received, payloadLen + 4, received.length);
			answer(payload);
		}
	}

	private void answer(byte[] p) {
		if (p.length > 1 && p[0] == (byte) 0xEF && p[1] == 0x01) {
			for (byte[] packet : module.handle(p)) {
				send(SwipeHandler.frame(packet));
			}
			return;
		}
		byte[] data = new byte[0];
		boolean done = paper;
		if (p[0] == (byte) 0xA1) {
			done = card != null;
			if (done) {
				data = card.apdu(Arrays.copyOfRange(p, 2, p.length));
			}
		} else if (p[0] == (byte) 0xB2 && paper) {
			for (int i = 1; i + 48 <= p.length; i += 48) {
				printed.add(Arrays.copyOfRange(p, i, i + 48));
			}
		} else if (p[0] != (byte) 0xB1 && p[0] != (byte) 0xB3) {
			return;
		}
		send(SwipeHandler.frame(concat(new byte[] {p[0], (byte) (done ? 0 : 1)}, data)));
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

}
