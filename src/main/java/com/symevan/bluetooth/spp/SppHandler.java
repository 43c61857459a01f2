package com.symevan.bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.symevan.SwipeHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A Bluetooth reader over an RFCOMM socket (SPP); an app's BTReceiver connects it from
 * startedConnect.
 */
public class SppHandler extends SwipeHandler {

	private static final String TAG = "SppHandler";

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private OutputStream out;
	private SerialReader reader;

	public SppHandler(Context context) {
		super(context);
	}

	public boolean connect(BluetoothDevice device) {
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			out = socket.getOutputStream();
			reader = new SerialReader(this, socket.getInputStream());
		} catch (IOException e) {
			Log.d(TAG, "Connect failed: " + e.getMessage());
			return false;
		}
		reader.start();
		setConnected(true);
		return true;
	}

	@Override
	public boolean write(byte[] data) {
		try {
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			Log.d(TAG, "Write failed: " + e.getMessage());
			return false;
		}
	}

	public void onDestroy() {
		if (reader != null) {
			reader.stop();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		setConnected(false);
	}

}
