package com.symevan.mpos;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TransparentSerialReader  implements Runnable{
	private boolean running = false;
	private MposHandler handler;
	private InputStream in;
	private StringBuffer tmp = new StringBuffer();
	private List<String> data = Collections.synchronizedList(new LinkedList<String>());
	
	public TransparentSerialReader(MposHandler handler, InputStream in){
		this.handler = handler;
		this.in = in;
	}
	
	public void start(){
		this.running = true;
		new Thread(this).start();
	}
	
	public void stop(){
		this.running = false;
		try {
			in.close();
		} catch (IOException e) {
		}
		in = null;
		data.clear();
		data = null;
	}
	
	public boolean isRunning(){
		return this.running;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[256];
		int len = -1;
		while( isRunning() ){
			try{
				while( in!=null && (len = in.read(buffer))>0 ){
					for(int i=0;i < len;i++){
						String str = String.format("%02x", buffer[i] & 0xFF);
						tmp.append( str );
					}
					if (handler.isShowLog() && handler.isConnected())
						Log.d("TTL Reader:", tmp.toString());

					handler.onParseData(tmp.toString().trim());
					
					data.clear();
					tmp.setLength(0);
				}
			}catch ( IOException e ){
				System.out.println("Read data fail! "+e.getMessage());
				this.running = false;
			}
			
			try{Thread.sleep( 5 );}catch(Exception e){}
		}
	}
}
