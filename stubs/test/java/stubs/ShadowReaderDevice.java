package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth reader (hardware): its RFCOMM socket has the terminal's mPOS processor
 * stand-in at the other end.
 */
@Implements(BluetoothDevice.class)
public class ShadowReaderDevice extends ShadowBluetoothDevice {

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		final InputStream fromSdk = shadow.getOutputStreamSink();
		final OutputStream toSdk = shadow.getInputStreamFeeder();
		final MposProcessor processor = ShadowSmartPosJni.terminal;
		Thread pump = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				try {
					for (int n; (n = fromSdk.read(buf)) > 0; ) {
						processor.receive(buf, n);
						for (int m; (m = processor.read(buf, 0)) > 0; ) {
							toSdk.write(buf, 0, m);
							toSdk.flush();
						}
					}
				} catch (IOException | InterruptedException e) {
				}
			}
		});
		pump.setDaemon(true);
		pump.start();
		return socket;
	}

}
