package com.symevan.example;

import android.content.Context;
import android.graphics.Bitmap;

import com.symevan.PrnStrData;
import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.TransListener;
import com.symevan.emv.nfc.NFCEmvHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;
import com.symevan.fingerprint.FingerprintHandler;
import com.symevan.fingerprint.FingerprintListener;
import com.symevan.mpos.MposHandler;
import com.symevan.mpos.PrinterQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.ContactlessCard;
import stubs.MposProcessor;
import stubs.ShadowSmartPosJni;

/**
 * The SDK on the stand-in terminal: a contactless payment, a print and a fingerprint. Run it with
 * mvn -B test -Dtest=PosExample; it prints what each step gave.
 */
@RunWith(RobolectricTestRunner.class)
public class PosExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MposProcessor terminal = ShadowSmartPosJni.terminal = new MposProcessor();
		terminal.card = new ContactlessCard("6212345678901234", "2812", 10000);
		System.out.println("Card placed: PAN 6212345678901234, expiry 2812, balance 100.00");

		// The terminal's reader: every other part talks through it.
		MposHandler reader = new MposHandler(context);
		final CountDownLatch printed = new CountDownLatch(1);
		reader.addSwipeListener(new SwipeListener() {
			public void onDisconnected(SwipeEvent event) { }
			public void onConnected(SwipeEvent event) { System.out.println("Reader connected"); }
			public void onParseData(SwipeEvent event) { }
			public void onCardDetect(CardDetected cardDetected) { }
			public void onEmvStatus(EmvStatus status) { }
			public void onPrintStatus(PrintStatus status) {
				System.out.println("Printer: " + status);
				if (status != PrintStatus.ENTER) {
					printed.countDown();
				}
			}
		});
		reader.connect();

		// Pay 15.00.
		NFCEmvHandler nfc = NFCEmvHandler.getInstance(context);
		nfc.addTransListener(new TransListener() {
			public void onTransCompleted(boolean isSucceed, Map<String, Object> result) {
				System.out.println("Payment completed: " + isSucceed + " " + result);
			}
		});
		nfc.kernelInit("1500");
		nfc.process();
		System.out.println("Card PAN " + nfc.getMaskedPAN() + ", expiry " + nfc.getExpiryDate());

		// Print 24 raster rows: a bar that grows row by row.
		PrinterQueue queue = new PrinterQueue(reader, Settings.getInstance(reader));
		queue.start();
		byte[] rows = new byte[24 * 48];
		for (int row = 0; row < 24; row++) {
			for (int col = 0; col <= row; col++) {
				rows[row * 48 + col] = (byte) 0xFF;
			}
		}
		List<byte[]> blocks = new ArrayList<byte[]>();
		blocks.add(rows);
		PrnStrData data = new PrnStrData();
		data.setDatas(blocks);
		queue.send(data);
		printed.await(10, TimeUnit.SECONDS);
		System.out.println("Rows on the printer: " + terminal.printed.size());
		queue.stop();

		// A fingerprint on the Z91 module, written as a BMP.
		final FingerprintHandler fingerprint = FingerprintHandler.getInstance(context);
		final CountDownLatch captured = new CountDownLatch(1);
		fingerprint.addFignerprintListener(new FingerprintListener() {
			public void onEnrollmentProgress(int fingerId, int progress, int action) { }
			public void onAuthenticationFailed(int errMsgId) { }
			public void onAuthenticationSucceeded(int fingerId, Object cryptoObject) { }
			public void onGetImageComplete(String status, byte[] image) {
				System.out.println("Fingerprint: status " + status + ", " + (image == null ? 0 : image.length) + " bytes");
				if (image != null) {
					Bitmap bmp = fingerprint.generateBmp(image, "target/fingerprint.bmp");
					System.out.println("Wrote target/fingerprint.bmp: " + bmp.getWidth() + " x " + bmp.getHeight());
				}
				captured.countDown();
			}
		});
		fingerprint.getImage();
		captured.await(10, TimeUnit.SECONDS);

		fingerprint.onDestroy();
		nfc.onDestroy();
		reader.onDestroy();
	}

}
