package com.symevan.emv.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symevan.emv.TransConstants;
import com.symevan.emv.TransListener;
import com.symevan.mpos.MposHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.ContactlessCard;
import stubs.MposProcessor;
import stubs.ShadowSmartPosJni;

@RunWith(RobolectricTestRunner.class)
public class NFCEmvHandlerTest {

	private static final String PAN = "6212345678901234";

	private MposProcessor terminal;
	private MposHandler reader;
	private NFCEmvHandler nfc;
	private Boolean succeeded;
	private Map<String, Object> result;

	@Before
	public void setUp() {
		terminal = ShadowSmartPosJni.terminal = new MposProcessor();
		terminal.card = new ContactlessCard(PAN, "2812", 10000);
		reader = new MposHandler(RuntimeEnvironment.getApplication());
		reader.connect();
		nfc = NFCEmvHandler.getInstance(RuntimeEnvironment.getApplication());
		nfc.addTransListener(new TransListener() {
			@Override
			public void onTransCompleted(boolean isSucceed, Map<String, Object> map) {
				succeeded = isSucceed;
				result = map;
			}
		});
	}

	@After
	public void tearDown() {
		nfc.onDestroy();
		reader.onDestroy();
	}

	private int pay(String amount) {
		nfc.kernelInit(amount);
		return nfc.process();
	}

	@Test
	public void amountWithinBalanceIsApprovedOffline() {
		assertEquals(TransConstants.TRANS_OK, pay("1500"));
		assertTrue(succeeded);
		assertEquals(TransConstants.NFC_APPROVE, result.get(TransConstants.TRANS_RESULT));
		assertEquals("85.00", result.get(TransConstants.CARD_BALANCE));
		assertEquals(PAN + "D2812201", result.get(TransConstants.CARD_TRACK2));
		assertEquals(PAN, result.get(TransConstants.CARD_MASKEDPAN));
		assertEquals("2812", result.get(TransConstants.CARD_EXPIRYDATE));
		String field55 = (String) result.get(TransConstants.CARD_55FIELD);
		assertEquals(field55.toUpperCase(), field55);
		assertTrue(field55, field55.matches("9F2608\\w{16}9F270140.*9F0206000000001500.*"));
		assertEquals(8500, terminal.card.balance);
	}

	@Test
	public void amountAboveBalanceGoesOnline() {
		assertEquals(TransConstants.TRANS_OK, pay("10001"));
		assertEquals(TransConstants.NFC_ONLINE, result.get(TransConstants.TRANS_RESULT));
		assertEquals(TransConstants.NFC_ONLINE, nfc.getTransResult());
		assertFalse(result.containsKey(TransConstants.CARD_BALANCE));
		assertEquals(10000, terminal.card.balance);
	}

	@Test
	public void noCardInTheFieldFails() {
		terminal.card = null;
		assertEquals(TransConstants.TRANS_ERROR, pay("1500"));
		assertFalse(succeeded);
	}

	@Test
	public void gettersReadTheCardsData() {
		pay("1500");
		assertEquals(PAN, nfc.getMaskedPAN());
		assertEquals("2812", nfc.getExpiryDate());
		assertEquals(PAN + "D2812201", nfc.getTrack2());
		assertEquals("5F340101", nfc.getIcField(new int[] {0x5F34}));
		assertEquals("0156", nfc.getEmvDataByTag(0x5F2A));

		// 13 bytes of track 2: its length byte 0D holds a 'D' before the separator.
		terminal.card = new ContactlessCard("621234567890123456", "2812", 10000);
		pay("1500");
		assertEquals("621234567890123456", nfc.getMaskedPAN());
		assertEquals("2812", nfc.getExpiryDate());
	}

}
