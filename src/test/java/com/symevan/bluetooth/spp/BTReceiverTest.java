package com.symevan.bluetooth.spp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.symevan.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ContactlessCard;
import stubs.MposProcessor;
import stubs.ShadowSmartPosJni;

@RunWith(RobolectricTestRunner.class)
public class BTReceiverTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();
	private final SppHandler spp = new SppHandler(context);
	private BTReceiver receiver;

	/** An app's receiver: a device named "Reader..." is a reader, and it connects SppHandler. */
	private class AppReceiver extends BTReceiver {
		AppReceiver(String pin) {
			super(context, pin);
			setNeedsPin(pin != null);
		}

		public boolean isReader(BluetoothDevice device) { return device.getName().startsWith("Reader"); }

		public void startedConnect(BluetoothDevice device) {
			calls.add("connect " + device.getAddress());
			spp.connect(device);
		}

		public void disConnect() { calls.add("disconnect"); }

		public void startedDiscovery() { calls.add("started"); }

		public void finishedDiscovery() { calls.add("finished"); }
	}

	@Before
	public void setUp() {
		ShadowSmartPosJni.terminal = new MposProcessor();
	}

	@After
	public void tearDown() {
		receiver.unregisterReceiver();
		spp.onDestroy();
	}

	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setCreatedBond(true);
		return device;
	}

	private void broadcast(String action, BluetoothDevice device) {
		context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void register(String pin) {
		receiver = new AppReceiver(pin);
		receiver.registerReceiver();
		receiver.start();
	}

	@Test
	public void discoveryAndDisconnectionBroadcastsReachTheApp() {
		register(null);
		broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
		broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, null);
		assertEquals(Arrays.asList("started", "finished", "disconnect"), calls);
	}

	@Test
	public void foundReaderIsBondedAndConnectedAndAnswersThroughSettings() {
		ShadowSmartPosJni.terminal.card = new ContactlessCard("6212345678901234", "2812", 100);
		register(null);
		broadcast(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:66", "Printer"));
		assertEquals(0, calls.size());
		BluetoothDevice reader = device("00:11:22:33:44:55", "Reader 1");
		broadcast(BluetoothDevice.ACTION_FOUND, reader);
		assertEquals(BluetoothDevice.BOND_BONDED, reader.getBondState());
		assertEquals(Arrays.asList("connect 00:11:22:33:44:55"), calls);
		assertTrue(spp.isConnected());
		String reply = Settings.getInstance(spp).getDataWithAPDUForStr(Settings.SLOT_NFC, "00a4040008a00000033301010100");
		assertTrue(reply, reply.startsWith("a1006f") && reply.endsWith("9000"));
	}

	@Test
	public void withAPinTheReaderIsConnectedOnlyAfterThePairingRequest() {
		register("1234");
		BluetoothDevice reader = device("00:11:22:33:44:55", "Reader 1");
		broadcast(BluetoothDevice.ACTION_FOUND, reader);
		assertEquals(0, calls.size());
		broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, reader);
		assertArrayEquals("1234".getBytes(), shadowOf(reader).getPin());
		assertEquals(Arrays.asList("connect 00:11:22:33:44:55"), calls);
	}

	@Test
	public void pairTakesOnlyAWellFormedAddress() {
		register(null);
		BluetoothDevice reader = device("00:11:22:33:44:55", "Reader 1");
		assertSame(reader, BTUtils.pair("00:11:22:33:44:55", "1234"));
		assertArrayEquals("1234".getBytes(), shadowOf(reader).getPin());
		assertNull(BTUtils.pair("00:11:22:33:44", "1234"));
	}

}
