/*
 * Sends hex commands to the fingerprint module on a new thread, one at a time in array order. For
 * each command it waits up to 3000 for a reply and passes the reply hex to
 * FingerprintHandler.onCallBackData with byte 9 of the command. A missing reply does not stop the
 * later commands, while an exception ends the loop.
 */
package com.symevan.fingerprint;

import android.util.Log;

import com.symevan.utils.StringUtils;
import com.fentavel.SmartPosJni;

public class FingerprintWriter {  
	private SmartPosJni jni;
	private FingerprintHandler handler;
	private String TAG = FingerprintWriter.class.getSimpleName();
	private StringBuffer sb  = new StringBuffer();
	 
    public FingerprintWriter(FingerprintHandler handler, SmartPosJni jni) {  
        this.jni = jni;
        this.handler = handler;
    }  
  

    public void send(final String[] command, final boolean isBigData) {
    	new Thread(new Runnable(){
    		@Override
    		public void run(){
    			try {  
    				byte[] RecvData;
    				if(isBigData){
    					// 2350 bytes holds one chunk reply, which parseFPData needs to be at least
    					// 2313 bytes. Short replies use 20 bytes.
    					RecvData = new byte[2350];
    				}else{
    					RecvData = new byte[20];
    				}
    				int iRet=0, i=0;
    				for(String cmd:command){
    					i++;
    					if(handler.isShowLog()) Log.d(TAG, "sdkFingerSend cmd="+cmd);					
	    				byte[] Send = StringUtils.convertHexToBytes(cmd);
						iRet = jni.sdkFingerSend(Send,Send.length);
	    				if(handler.isShowLog()) Log.d(TAG, "sdkFingerSend iRet="+iRet);
	    				// Cleared for each command, so every callback sees only its own reply, and
	    				// an empty string when none came.
	    				sb.setLength(0);
						iRet = jni.sdkFingerRecv(RecvData, RecvData.length, 3000);
						if(handler.isShowLog()) Log.d(TAG, "sdkFingerRecv iRet["+i+"]="+iRet);
						
						if(iRet > 0){
		   					byte[] RecvTmp = new byte[iRet];		
		   					System.arraycopy(RecvData, 0, RecvTmp, 0 , iRet);
		   					sb.append(StringUtils.convertBytesToHex(RecvTmp));
						}else{
							// Mark the command byte as failed
							Send[9] = (byte)0xFF;
						}
						
						// After a missing reply byte 9 was overwritten with 0xFF, so the handler
						// takes its failure branch.
						handler.onCallBackData(Send[9], sb.toString());
    				}
    				
    				} catch (Exception e) {  
    					System.out.println("Write data fail! " + e.getMessage());  
    				}  
    		}
    	}).start();
    	
    }  
}
