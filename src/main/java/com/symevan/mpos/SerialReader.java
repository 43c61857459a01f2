package com.symevan.mpos;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SerialReader implements Runnable {
	private boolean running = false;
	private MposHandler handler;
	private InputStream in;
	private StringBuffer tmp = new StringBuffer();
	private List<String> data = Collections.synchronizedList(new LinkedList<String>());
	private List<String> fingerprintData = Collections.synchronizedList(new LinkedList<String>());
	
	public SerialReader(MposHandler handler, InputStream in){
		this.handler = handler;
		this.in = in;
	}
	
	public void start(){
		this.running = true;
		new Thread(this).start();
	}
	
	public void stop(){
		this.running = false;
		if( in != null && !handler.isTransparent ){
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		in = null;
		data.clear();
		fingerprintData.clear();
	}
	
	public boolean isRunning(){
		return this.running;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		int len = -1;
		boolean isFingerPrint = false;
		while( isRunning() ){
			try{
				while( in!=null && (len = in.read(buffer))>0 ){
					for(int i=0;i < len;i++){
						String str = Integer.toHexString(buffer[i]);
						if(str.length()==1){
							data.add("0"+str);
						}else if(str.length()==2){
							data.add( str );
						}else{
							data.add( str.substring(str.length()-2, str.length()) );
						}
						
						if( !data.get(0).equals("02") && !isFingerPrint ){
							data.clear();
							break;
						}
					}
					
					int dataSize = data.size();
					if(dataSize < 5){
						continue;
					}
					if( !isFingerPrint ){
						int totalLen = Integer.parseInt(data.get(1), 16)*256+Integer.parseInt(data.get(2), 16);
						if( dataSize < totalLen+4 ){
							continue;
						}
						for(int j=0; j<totalLen; j++){
							tmp.append( data.get(j+3) );
						}
						if(tmp.toString().contains("ef01ffffffff02")){
							isFingerPrint = true;
							fingerprintData.clear();
							fingerprintData.addAll(data);
						}else{
							if (handler.isShowLog() && handler.isConnected())
								Log.d("TTL Reader:", tmp.toString());

							handler.onParseData(tmp.toString().trim());
						}
					}else{
						fingerprintData.addAll(data);
						if(fingerprintData.size() == 41184){
							data.clear();
							tmp.setLength(0);
							break;
						}
					}
					
					data.clear();
					tmp.setLength(0);
				}
				
				if (isFingerPrint) {
					int dataSize = fingerprintData.size();
					if (dataSize > 0) {
						int totalLen = Integer.parseInt(fingerprintData.get(1), 16) * 256 + Integer.parseInt(fingerprintData.get(2), 16);
						int count = dataSize / (totalLen + 4);
						for (int i = 0; i < count; i++) {
							for (int j = 0; j < totalLen; j++) {
								tmp.append(fingerprintData.get(j + 3 + i * (totalLen + 4)));
							}
							if (handler.isShowLog() && handler.isConnected())
								Log.d("TTL Reader:", tmp.toString());

							handler.onParseData(tmp.toString().trim());

							tmp.setLength(0);
						}
						fingerprintData.clear();
					}
					isFingerPrint = false;
				}
			}catch ( IOException e ){
				System.out.println("Read data fail! "+e.getMessage());
				this.running = false;
			}
			
			try{Thread.sleep( 5 );}catch(Exception e){}
		}
	}
}
