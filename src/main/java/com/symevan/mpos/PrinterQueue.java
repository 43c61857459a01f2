package com.symevan.mpos;

import com.symevan.PrnStrData;
import com.symevan.Settings;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PrinterQueue  implements Runnable{
	private boolean running = false;
	private List<PrnStrData> prnData = Collections.synchronizedList(new LinkedList<PrnStrData>());
	private Settings _setting;
	private MposHandler _handler;
	public PrinterQueue(MposHandler handler, Settings setting){
		_setting =setting;
		_handler = handler;
	}
	
	public void start(){
		running = true;
		new Thread(this).start();
	}
	
	public void stop(){
		running = false;
		synchronized (prnData) {
			prnData.clear();
		}
		prnData = null;
	}
	
	public boolean isRunning(){
		return running;
	}
	
	public void send(PrnStrData command){
		synchronized (prnData) {
			prnData.add(command);
			prnData.notifyAll();
		}
	}

	@Override
	public void run() {
		while(running){
			try{
				PrnStrData command = null;
				synchronized (prnData) {
					if( !prnData.isEmpty() ){
						_handler.setImageOK(true);
						command = prnData.remove(0);
					}
					if( command != null ){
						if(!_setting.isPrinting()){
							if(!_setting.prnInit()) {
								_handler.setImageOK(false);
								prnData.clear();
								continue;
							}
						}
						if( _handler.isExit() ){
							_handler.setImageOK(false);
							prnData.clear();
							continue;
						}
						_setting.mPosPrnImg(command.getDatas());
						if( _handler.isHighSpeed() ){
							try {
								while(_handler.isImageOK()){
									Thread.sleep(10);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch(Exception e){
				System.out.println("Write data fail! "+e.getMessage());
			}
			
			try{Thread.sleep( 20 );}catch(Exception e){}
		}
	}
}
