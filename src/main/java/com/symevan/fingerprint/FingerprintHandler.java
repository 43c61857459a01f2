/*
 * Captures fingerprint images on two terminal families and delivers them to FingerprintListeners.
 * On a Z91 model it opens the module through SmartPosJni, and FingerprintWriter sends commands on
 * a background thread and returns each reply to onCallBackData. On a build whose display id starts
 * with "PS118" it becomes Z90, registers itself as SwipeListener, and receives frames through
 * onParseData. getImage starts a capture. On Z91 a good capture reply triggers uploadImage, which
 * requests 40 chunks and concatenates them before listeners get the image. One shared instance is
 * kept until onDestroy.
 */
package com.symevan.fingerprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.symevan.Constants;
import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;
import com.symevan.mpos.MposHandler;
import com.symevan.utils.BmpUtil;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.StringUtils;
import com.fentavel.SmartPosJni;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class FingerprintHandler extends MposHandler implements SwipeListener {

	private static String LOG_TAG = "FingerprintHandler";
	
	private Settings _setting;
	private Context _context;
	
	/**
	 * Hex image data collected across callbacks. It is reset at the start of each capture or
	 * upload.
	 */
	private StringBuffer imageData = new StringBuffer();
	/**
	 * Set on the Z90 path so that onParseData collects frames only after an upload request.
	 * Cleared on the final frame or in onDestroy.
	 */
	private boolean uploadingImage = false;
	private static FingerprintHandler instance = null;
	private List<FingerprintListener> listeners = new ArrayList<FingerprintListener>();
	
	private SmartPosJni posJNI;
	private FingerprintWriter fwriter;
	
	/**
	 * Image size in chunks: commands carry indices "00" to "27". fpCount counts the chunk replies
	 * received so far.
	 */
	private int fpTotal  = 40;
	private int fpCount = 0;
	
	public static FingerprintHandler getInstance(Context mContext) {
		if (instance == null) {
			synchronized (FingerprintHandler.class) {
				if (instance == null) {
					instance = new FingerprintHandler(mContext);
				}
			}
		}
		return instance;
	}

	public FingerprintHandler(Context mContext) {
		super(mContext);
		String buildNumber = Build.DISPLAY;
		this._setting = Settings.getInstance(this);
		if(buildNumber.startsWith("PS118")) {
			setPosModel(Constants.POS_Z90);
			addSwipeListener(this);
			this._setting.mPosFingerprintInit();
		}
		Log.d(LOG_TAG, buildNumber + ","+getPosModel());
		// fwriter exists only if sdkFingerOpen returned 0. Later sends check for it and do nothing
		// when the open failed.
		if(getPosModel().equals(Constants.POS_Z91)){
			//Init the Fingerprint Module
			posJNI = new SmartPosJni();
			if(init()){
				fwriter = new FingerprintWriter(this, posJNI);
			}
		}
		this._context = mContext;
		
	}

	public void addFignerprintListener(FingerprintListener listener){
		listeners.add(listener);
	}
	
	public void removeFignerprintListener(FingerprintListener listener){
		listeners.remove(listener);
	}

    private boolean init(){
    	int nRet = posJNI.sdkFingerOpen();
    	if(isShowLog()) Log.d(LOG_TAG, "init nRet:"+nRet);
    	if(0 == nRet){
    		return true;
    	}
    	return false;
    }
 
	public void enrollment() {
		if(getPosModel().equals(Constants.POS_Z90)) {
		} else {
		}
	}

	public void cancelEnrollment() {
	}

	public void authenticate() {
	}

	public void cancelAuthentication() {
	}

	public void remove(int fingerid) {
	}

	public List<Integer> getEnrolledFingerprints() {
		return new ArrayList<Integer>();
	}

	public boolean hasEnrolledFingerprints(int fingerId) {
		return false;
	}

	/**
	 * remaining packs two fields. The low 4 bits are the count and bits 8 to 11 are the reason, so
	 * 0x0305 gives remaining 5 and reason 3.
	 */
	public void onEnrollmentProgress(int fingerId, int remaining) {
		int real_remaining = remaining & 0xF;
		int real_reason = (remaining >> 8)& 0xF ;
		
		for (FingerprintListener listener : listeners) {
			listener.onEnrollmentProgress(fingerId, real_remaining, real_reason);
		}
	}

	/**
	 * Stop the Finger Module
	 */
	@Override
	public void onDestroy(){
		// The instance is cleared first so the next getInstance builds a fresh handler. The module
		// is closed only on Z91 when posJNI exists.
		instance = null;
		if(getPosModel().equals(Constants.POS_Z91) && !HCBoolean.isEmpty(posJNI)){
			posJNI.sdkFingerClose();
		}
		uploadingImage = false;
		super.onDestroy();
    }

	
	/**
	 * Get Image
	 */
    public void getImage(){

		// Z91 sends the capture command as one short command. Its reply comes back through
		// onCallBackData, keyed by byte 9 of that command.
		if(getPosModel().equals(Constants.POS_Z91)){
			String res = this._setting.mPosFingerprintGetImg();
			if(!HCBoolean.isEmpty(fwriter)){
				fwriter.send(new String[]{res}, false);
			}
		}else{
			String res = this._setting.mPosFingerprintGetImg();
	    	// On Z90 an empty reply is reported at once with null data. Otherwise the buffer is
	    	// reset and the upload is requested, with frames arriving in onParseData.
	    	if(HCBoolean.isEmpty(res)){
	    		for (FingerprintListener listener : listeners) {
	    			listener.onGetImageComplete(res, null);
	    		}
	    		return;
	    	}
	    	imageData.setLength(0);
	    	uploadingImage = true;
	    	this._setting.mPosFingerprintUploadImg();
		}
	
    }

    private void uploadImage(){
    	imageData.setLength(0);
		fpCount = 0;
		// One command per chunk index. With fpTotal 40 the indices run "00", "01" … "0a" … "27".
		String[] cmds = new String[fpTotal];
    	for(int i = 0 ; i < fpTotal ; i++){
    		cmds[i] = _setting.mPosFingerprintUploadImg(toHexString(i));
    	}
    	if(!HCBoolean.isEmpty(fwriter)){
			fwriter.send(cmds, true);
		}
    }
    
    /**
     * Fingerprint config
     * @param baudRate
     * @return
     */
    public boolean config(int baudRate) {
    	return _setting.mPosFingerprintConfig(baudRate);
    }
    
    /**
     * Two-digit lowercase hex for 0 to 255, for example 5 gives "05" and 26 gives "1a".
     */
    private String toHexString(int i ){
    	if (i < 16){ 
    		return "0" + Integer.toHexString(i);
    	}else{ 
    		return Integer.toHexString(i);
    	}
    }
    
    /**
     * Create a bitmap and save it to the path
     * @param buffer
     * @param path
     * @return
     */
    public Bitmap generateBmp(byte[] buffer,  String path){
		Bitmap bitmap;
		try{
			BmpUtil util=new BmpUtil();
			// The bitmap is written to the file at path first and then decoded back from it, so
			// path must be writable.
			util.getBmpWith8(buffer, path);
			FileInputStream fis = new FileInputStream(path);
			bitmap=BitmapFactory.decodeStream(fis);
			fis.close();
		}catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
    	
    	// Returns null if writing or decoding fails.
    	return bitmap;
    }
    
    /**
     * cmd is byte 9 of the command that was sent, or 0xFF when the writer got no reply.
     */
    public void onCallBackData(byte cmd, String res){
    	if(cmd == 0x71){
    		if(isShowLog()) Log.d(LOG_TAG, res);
    		if(!HCBoolean.isEmpty(res)){
    			// Hex characters 18 and 19 are the capture status. Any value but "00" goes to
    			// listeners with null data and no upload follows.
    			String status = res.substring(18, 20);
    			if(!status.equals("00")){
    				for (FingerprintListener listener : listeners) {
    					listener.onGetImageComplete(status, null);
    				}
    				return;
    			}
        		uploadImage();
    		}
    	}else if(cmd == 0x0A){
    		// Each chunk reply adds one slice. After the 40th slice the whole hex string is
    		// converted to bytes and delivered with status "00".
    		fpCount++;
		   	String sampleData = parseFPData(res);
		   	if(isShowLog()) Log.d(LOG_TAG, "fpCount:"+fpCount);
		   	if(fpCount == fpTotal){
		   		imageData.append(sampleData);
		    	for (FingerprintListener listener : listeners) {
					listener.onGetImageComplete("00", StringUtils.convertHexToBytes(imageData.toString()));
				}
		    	return;
		   	}
		   	imageData.append(sampleData);
    	}else if(cmd == (byte)0xFF){
	    	for (FingerprintListener listener : listeners) {
				listener.onGetImageComplete("FF", null);
			}
	    	return;
    	}
    }
    
    /**
     * Drops the first 18 hex characters and keeps 4608, which is 2304 bytes per chunk and 92160
     * bytes for 40 chunks.
     */
    private String parseFPData(String data){
    	return data.substring(18, 4626);
    }
    
	@Override
	public void onDisconnected(SwipeEvent evt) {
	}

	@Override
	public void onConnected(SwipeEvent evt) {
	}

	@Override
	public void onParseData(SwipeEvent evt) {
		String resp = evt.getValue();
		if (uploadingImage) {
			String sampleData = _setting.analysis2(resp);
			// analysis2 output starts with a marker: "02" is an intermediate frame, and "08" is
			// the last frame, which completes the image.
			if ("02".equals(sampleData.subSequence(0, 2))) {
				imageData.append(sampleData.substring(2));
			} else if ("08".equals(sampleData.subSequence(0, 2))) {
				imageData.append(sampleData.substring(2));
				uploadingImage = false;
				byte[] ary = new byte[imageData.length()];
				// Each hex character becomes one byte with a zero low nibble, so "A" becomes "A0",
				// which is 0xA0.
				for (int i = 0; i < imageData.length(); i++) {
					String data = imageData.substring(i, i + 1) + "0";
					ary[i] = (byte) Integer.parseInt(data, 16);
				}
				for (FingerprintListener listener : listeners) {
					listener.onGetImageComplete("00", ary);
				}
				return;
			}
		}
	}

	@Override
	public void onCardDetect(CardDetected cardStatus) {
	}

	@Override
	public void onPrintStatus(PrintStatus prnStatus) {
	}

	@Override
	public void onEmvStatus(EmvStatus emvErr) {		
	}
}
