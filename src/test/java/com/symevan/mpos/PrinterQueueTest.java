package com.symevan.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.symevan.PrnStrData;
import com.symevan.Recorder;
import com.symevan.Settings;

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
public class PrinterQueueTest {

	private final Recorder recorder = new Recorder();
	private MposProcessor terminal;
	private MposHandler handler;
	private PrinterQueue queue;

	@Before
	public void setUp() throws Exception {
		terminal = ShadowSmartPosJni.terminal = new MposProcessor();
		handler = new MposHandler(RuntimeEnvironment.getApplication());
		handler.addSwipeListener(recorder);
		handler.connect();
		recorder.next();
		queue = new PrinterQueue(handler, Settings.getInstance(handler));
		queue.start();
	}

	@After
	public void tearDown() {
		queue.stop();
		handler.onDestroy();
	}

	/** Rows first .. first + 2, each 48 bytes of its number, in two raster blocks. */
	private static PrnStrData job(int first) {
		byte[] two = new byte[96];
		Arrays.fill(two, 0, 48, (byte) first);
		Arrays.fill(two, 48, 96, (byte) (first + 1));
		byte[] one = new byte[48];
		Arrays.fill(one, (byte) (first + 2));
		PrnStrData data = new PrnStrData();
		data.setDatas(Arrays.asList(two, one));
		return data;
	}

	private String nextStatus() throws InterruptedException {
		String event = recorder.next();
		while (event != null && !event.matches("[A-Z_]+")) {
			event = recorder.next();
		}
		return event;
	}

	private void printsTwoJobsRowForRow() throws Exception {
		queue.send(job(0));
		queue.send(job(3));
		assertEquals("ENTER", nextStatus());
		assertEquals("IMAGES", nextStatus());
		assertEquals("IMAGES", nextStatus());
		assertEquals(6, terminal.printed.size());
		for (int row = 0; row < 6; row++) {
			byte[] expected = new byte[48];
			Arrays.fill(expected, (byte) row);
			assertArrayEquals(expected, terminal.printed.get(row));
		}
	}

	@Test
	public void printsJobsInOrder() throws Exception {
		printsTwoJobsRowForRow();
	}

	@Test
	public void printsJobsInOrderInHighSpeedMode() throws Exception {
		handler.setHighSpeed(true);
		printsTwoJobsRowForRow();
		assertFalse(handler.isImageOK());
	}

	@Test
	public void withoutPaperNothingIsPrintedAndTheNextJobRuns() throws Exception {
		terminal.paper = false;
		queue.send(job(0));
		assertEquals("NO_PAPER", nextStatus());
		assertEquals(0, terminal.printed.size());
		terminal.paper = true;
		queue.send(job(0));
		assertEquals("ENTER", nextStatus());
		assertEquals("IMAGES", nextStatus());
		assertEquals(3, terminal.printed.size());
	}

}
