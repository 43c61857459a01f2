package stubs;

import com.fentavel.SmartPosJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Stand-in for the terminal behind SmartPosJni's native library: its UART ports lead to the mPOS
 * processor stand-in, its sdkFinger* calls to the Z91 fingerprint module.
 */
@Implements(SmartPosJni.class)
public class ShadowSmartPosJni {

	/** The terminal that ports opened from now on lead to; a test sets a new one. */
	public static MposProcessor terminal = new MposProcessor();

	private MposProcessor port;
	private final Deque<byte[]> fingerReplies = new ArrayDeque<byte[]>();

	@Implementation
	public int sdkUartOpen(byte com, int baud) {
		port = terminal;
		return 0;
	}

	@Implementation
	public int sdkUartSend(byte com, byte[] data, int len) {
		if (port == null) {
			return -1;
		}
		port.receive(data, len);
		return len;
	}

	@Implementation
	public int sdkUartRecv(byte com, byte[] data, int wtimeoutms) {
		MposProcessor p = port;
		try {
			return p == null ? -1 : p.read(data, wtimeoutms);
		} catch (InterruptedException e) {
			return -1;
		}
	}

	@Implementation
	public int sdkUartClose(byte com) {
		port = null;
		return 0;
	}

	@Implementation
	public int sdkFingerOpen() {
		return 0;
	}

	@Implementation
	public int sdkFingerSend(byte[] data, int len) {
		fingerReplies.addAll(terminal.module.handle(Arrays.copyOf(data, len)));
		return len;
	}

	@Implementation
	public int sdkFingerRecv(byte[] data, int len, int wtimeoutms) {
		byte[] reply = fingerReplies.poll();
		if (reply == null) {
			return 0;
		}
		int n = Math.min(len, reply.length);
		System.arraycopy(reply, 0, data, 0, n);
		return n;
	}

}
