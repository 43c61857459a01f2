package com.symevan.fingerprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.FingerprintModule;
import stubs.MposProcessor;
import stubs.ShadowSmartPosJni;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHandlerTest implements FingerprintListener {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final String display = Build.DISPLAY;
	private final CountDownLatch done = new CountDownLatch(1);
	private MposProcessor terminal;
	private FingerprintHandler handler;
	private String status;
	private byte[] image;
	private int[] progress;

	@Before
	public void setUp() {
		terminal = ShadowSmartPosJni.terminal = new MposProcessor();
	}

	@After
	public void tearDown() {
		handler.onDestroy();
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
	}

	private FingerprintHandler open(String buildDisplay) {
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", buildDisplay);
		handler = FingerprintHandler.getInstance(RuntimeEnvironment.getApplication());
		handler.addFignerprintListener(this);
		return handler;
	}

	private void getImage() throws InterruptedException {
		handler.getImage();
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void z91ImageMakesA256By360Bitmap() throws Exception {
		open("Z91-1.0");
		getImage();
		assertEquals("00", status);
		assertArrayEquals(FingerprintModule.image(360), image);
		String path = new File(folder.getRoot(), "finger.bmp").getPath();
		Bitmap bitmap = handler.generateBmp(image, path);
		assertEquals(256, bitmap.getWidth());
		assertEquals(360, bitmap.getHeight());
		assertEquals(1078 + 92160, new File(path).length());
	}

	@Test
	public void liftedFingerGivesItsStatusAndNoImage() throws Exception {
		terminal.module.finger = false;
		open("Z91-1.0");
		getImage();
		assertEquals("02", status);
		assertNull(image);
	}

	@Test
	public void z90ImageComesOverTheReaderLink() throws Exception {
		open("PS118-1.0").connect();
		getImage();
		assertEquals("00", status);
		byte[] expected = FingerprintModule.image(288);
		for (int i = 0; i < expected.length; i++) {
			expected[i] &= 0xF0;
		}
		assertArrayEquals(expected, image);
	}

	@Test
	public void z90ConfigTakesRatesFrom9600To115200() {
		open("PS118-1.0").connect();
		assertTrue(handler.config(115200));
		assertFalse(handler.config(1000));
	}

	@Test
	public void enrollmentProgressSplitsRemainingAndReason() {
		open("Z91-1.0").onEnrollmentProgress(3, 0x205);
		assertArrayEquals(new int[] {3, 5, 2}, progress);
	}

	@Override
	public void onEnrollmentProgress(int fingerId, int remaining, int reason) {
		progress = new int[] {fingerId, remaining, reason};
	}

	@Override
	public void onAuthenticationFailed(int errMsgId) {
	}

	@Override
	public void onAuthenticationSucceeded(int fingerId, Object cryptoObject) {
	}

	@Override
	public void onGetImageComplete(String bytGetImg, byte[] outData) {
		status = bytGetImg;
		image = outData;
		done.countDown();
	}

}
