/*
 * Runs a contactless EMV quick transaction through the native EmvCoreJNI kernel and reports the
 * result to the registered TransListeners. kernelInit must come first: it stores the amount and
 * registers a callback that lets the kernel send each APDU to the NFC slot through Settings.
 * process then runs the kernel and builds a map of ICC data, outcome byte, card type and track-2
 * fields. The tag getters afterwards read data the kernel holds from the last transaction. One
 * lazily created instance is shared until onDestroy clears it.
 */
package com.symevan.emv.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.android.citic.lib.utils.ISOUtil;
import com.android.citic.lib.utils.StringUtil;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.emv.TransConstants;
import com.symevan.emv.TransListener;
import com.symevan.utils.Base16EnDecoder;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.android.emvl2test.activity.EmvCoreJNI;
import mobile.android.emvl2test.activity.TransAPDU;

@SuppressLint("DefaultLocale")
public class NFCEmvHandler extends SwipeHandler  {

	private static String TAG = NFCEmvHandler.class.getSimpleName();
	private Settings _settings;

	private static NFCEmvHandler instance = null;
	/**
	 * Listeners are called in registration order. Registering the same listener twice makes it
	 * fire twice, and remove drops only one occurrence.
	 */
	private List<TransListener> listeners = new ArrayList<TransListener>();

	/**
	 * Amount as a digit string. process pads it with zeros to 12 characters before handing it to
	 * the kernel.
	 */
	private String transAmt = "0";
	/**
	 * -1 until process runs. After that it holds NFC_INIT or the unsigned outcome byte from the
	 * kernel.
	 */
	private int transResult=-1;
	
	private EmvCoreJNI emvCore;

	public NFCEmvHandler(Context context) {
		super(context);
		this._settings = Settings.getInstance(this);
		emvCore = new EmvCoreJNI();
		
	}

	/**
	 * The first caller's context builds the instance. Later contexts are ignored until onDestroy
	 * resets it.
	 */
	public static NFCEmvHandler getInstance(Context mContext) {
		if (instance == null) {
			synchronized (NFCEmvHandler.class) {
				if (instance == null) {
					instance = new NFCEmvHandler(mContext);
				}
			}
		}
		return instance;
	}


	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}

	public void addTransListener(TransListener listener){
		listeners.add(listener);
	}
	
	public void removeTransListener(TransListener listener){
		listeners.remove(listener);
	}

	public int getTransResult() {
		return transResult;
	}

	public void setTransResult(int transResult) {
		this.transResult = transResult;
	}

	/**
	 * Kernel Initialization
	 */
	public void kernelInit(String transAmount) {

        setTransAmt(transAmount);

        // The data path is captured once here and returned every time the kernel asks for it.
        final String path = emvCore.exists();
        emvCore.addTransMethod(new TransAPDU() {
			@Override
			public byte[] onTransmitApdu(byte[] apdu) {
				// The command APDU is sent as hex to the NFC slot. A null reply is passed back to
				// the kernel unchanged.
				String dataWithAPDU = _settings.getDataWithAPDUForStr(Settings.SLOT_NFC,StringUtils.convertBytesToHex(apdu));
				if(null == dataWithAPDU) {
					return null;
				}
				// Skip the 4 leading hex characters of the reader response
				return Base16EnDecoder.Decode(dataWithAPDU.substring(4));
			}

			@Override
			public String onGetDataPath() {
				return path;
			}
		});

        // Pauses 100 ms after registering the callback. An interrupt ends the pause early and is
        // only printed.
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@SuppressLint("DefaultLocale")
	public int process(){
		// Only the success branch overwrites this, so a failed kernel call leaves the result at
		// NFC_INIT.
		setTransResult(TransConstants.NFC_INIT);
		emvCore.EmvQTransParamInit(ISOUtil.zeropad(getTransAmt(),12));     
		// Output buffers the kernel fills: one outcome byte, one CVM byte and six balance bytes.
		byte[] bTransResult = new byte[1] ; 
		byte[] bCVMType = new byte[1] ; 
		byte[] bBalance = new byte[6] ; 
		// A response of 0 means the kernel finished. Any other value gives listeners false with an
		// empty map and returns TRANS_ERROR.
		int resp = emvCore.EmvQTrans(bBalance, bTransResult, bCVMType);

		Map<String, Object> result = new HashMap<String, Object>();
		if(resp == 0){   
			// EMV tags collected for field 55
			int[] tags = {0x9F26, 0x9F27, 0x9F10
					, 0x9F37, 0x9F36, 0x95
					, 0x9A, 0x9C, 0x9F02
					, 0x5F2A, 0x82, 0x9F1A
					, 0x9F03, 0x9F33, 0x9F34, 0x9F35
					, 0x9F1E, 0x84, 0x9F09, 0x9F41
                    , 0x9F63};
			String iccData = emvCore.getIcField(tags);

			result.put(TransConstants.CARD_55FIELD, iccData.toUpperCase());

			// The byte is kept unsigned, so 0x80 is stored as NFC_ONLINE (128).
			setTransResult(bTransResult[0] & 0xFF);
			result.put(TransConstants.TRANS_RESULT, bTransResult[0] & 0xFF);

			result.put(TransConstants.CARD_TYPE, TransConstants.SWIPE_NFC);
			// The cast is needed because the int 0x80 is 128, while the signed byte holds -128.
			// 0x40 fits in a byte without a cast.
			if(bTransResult[0] == (byte) 0X80 || bTransResult[0] == 0X40){
				if(bTransResult[0] == 0X40){
					Log.d(TAG, "Transaction approval" +"\n"+"available balance:"+StringUtil.TwoWei(ISOUtil.hexString(bBalance)));
					result.put(TransConstants.CARD_BALANCE, StringUtil.TwoWei(ISOUtil.hexString(bBalance)));
				}else{
					Log.d(TAG, "Please take the card, online consumption.");
				}
				
				// Tag 57 is read only for approved or online outcomes. The first four hex
				// characters are skipped before the track data.
				String tag57 = emvCore.getIcField(new int[]{0x57});
				if(tag57!=null){
					if (tag57.length()>4) {
						String track2 = tag57.substring(4);
						result.put(TransConstants.CARD_TRACK2LEN, track2.length());
						result.put(TransConstants.CARD_TRACK2, track2);

						// Needs a 'D' separator that is not the first character. For
						// "1234567890123456D2512..." the PAN is "1234567890123456" and the expiry
						// is "2512".
						if(track2.indexOf("D")>0){
							int index = track2.indexOf("D");
							String _pan = track2.substring(0, index);
							int index2 = track2.indexOf("D")+1;
							String _exp = track2.substring(index2,index2+4);
							result.put(TransConstants.CARD_MASKEDPAN, _pan);
							result.put(TransConstants.CARD_EXPIRYDATE, _exp);
						}
					}
				}
				
			}else if(bTransResult[0] == 0x00){ 
				Log.d(TAG, "The transaction is rejected");
			}
			
			// true means only that the kernel call finished. Approval has to be read from
			// TRANS_RESULT.
			for (TransListener listener : listeners) {
				listener.onTransCompleted(true, result);
			}	
			return TransConstants.TRANS_OK;
		}else{
			for (TransListener listener : listeners) {
				listener.onTransCompleted(false, result);
			}			
			return TransConstants.TRANS_ERROR;
		}
	}
    
    public String getEmvDataByTag(int tag){
    	return emvCore.EmvGetTLVData(tag);
    }
    
    /**
     * Returns the kernel output uppercased, and null when it is empty.
     */
    public String getIcField(int[] tags){
    	String res = emvCore.getIcField(tags);
    	if(!HCBoolean.isEmpty(res)){
    		return res.toUpperCase();
    	}else{
    		return null;
    	}
    } 
    
    /**
     * The search for 'D' starts at index 4, so the four skipped prefix characters can never match.
     */
    public String getMaskedPAN(){
    	String track2 = emvCore.getIcField(new int[]{0x57});
    	if(!HCBoolean.isEmpty(track2)){
			int index = track2.indexOf("D", 4);
			return track2.substring(4, index);
    	}else{
    		return null;
    	}
    }
    
    /**
     * Expiry is the four characters right after the first 'D' found from index 4.
     */
    public String getExpiryDate(){
		String track2 = emvCore.getIcField(new int[]{0x57});
    	if(!HCBoolean.isEmpty(track2)){
			int index2 = track2.indexOf("D", 4)+1;
			return track2.substring(index2,index2+4);
    	}else{
    		return null;
    	}
    }
    
    public String getTrack2(){
		String track2 = emvCore.getIcField(new int[]{0x57});
    	if(!HCBoolean.isEmpty(track2)){
    		return track2.substring(4).toUpperCase();
    	}else{
    		return null;
    	}
    }
    
    /**
     * Clears only the shared reference, so the next getInstance builds a new handler and kernel.
     */
    public void onDestroy() {
    	instance = null;
    }

}
