package com.symevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.symevan.mpos.MposHandler;
import com.symevan.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.MposProcessor;
import stubs.ShadowSmartPosJni;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	private final Recorder recorder = new Recorder();
	private MposProcessor terminal;
	private MposHandler handler;

	@Before
	public void setUp() {
		terminal = ShadowSmartPosJni.terminal = new MposProcessor();
		handler = new MposHandler(RuntimeEnvironment.getApplication());
		handler.addSwipeListener(recorder);
	}

	@After
	public void tearDown() {
		handler.onDestroy();
	}

	@Test
	public void connectsAndGetsRepliesThroughSettings() throws Exception {
		assertTrue(handler.connect());
		assertEquals("connected", recorder.next());
		Settings settings = Settings.getInstance(handler);
		// a handler without a link uses the connected reader's
		assertSame(settings, Settings.getInstance(new SwipeHandler(RuntimeEnvironment.getApplication())));
		assertEquals("a101", settings.getDataWithAPDUForStr(Settings.SLOT_NFC, "00a4040000"));

		handler.onDestroy();
		// the reply reaches listeners too, not always before the disconnection
		assertTrue(Arrays.asList(recorder.next(), recorder.next()).containsAll(Arrays.asList("a101", "disconnected")));
		assertNotSame(settings, Settings.getInstance(handler));
	}

	@Test
	public void frameArrivingInPiecesReachesListenersWhole() throws Exception {
		handler.connect();
		recorder.next();
		byte[] frame = SwipeHandler.frame(StringUtils.convertHexToBytes("c1a5000102"));
		terminal.send(Arrays.copyOfRange(frame, 0, 3));
		Thread.sleep(300);
		terminal.send(Arrays.copyOfRange(frame, 3, frame.length));
		assertEquals("c1a5000102", recorder.next());
	}

	@Test
	public void transparentModeHandsOnEachByteAsTwoHexDigits() throws Exception {
		handler.isTransparent = true;
		handler.connect();
		recorder.next();
		terminal.send(new byte[] {0x05, (byte) 0xA5});
		assertEquals("05a5", recorder.next());
	}

}
