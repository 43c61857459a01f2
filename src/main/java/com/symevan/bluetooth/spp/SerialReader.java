/*
 * Reads bytes from a stream on its own thread, turns each into a two-digit hex string and buffers
 * them until a whole frame has arrived, then passes the payload hex to the handler. start launches
 * the loop; stop clears running and closes the stream.
 */
package com.symevan.bluetooth.spp;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SerialReader implements Runnable 
{
	private InputStream in;
	
	private SppHandler handler;
	
	private StringBuffer tmp = new StringBuffer();
	private List<String> data = Collections.synchronizedList(new LinkedList<String>());

	private boolean running = false;

	public SerialReader(SppHandler handler, InputStream in) 
	{
		this.handler = handler;
		this.in = in;
	}

	public void start() 
	{
		this.running = true;
		new Thread(this).start();
	}

	public void stop() 
	{
		this.running = false;
		try {
			this.in.close();
		} catch (IOException e) {
		}
		this.in = null;
		this.data.clear();
		this.data = null;
	}
	
	public boolean isRunning() {
		return running;
	}

	public void run() 
	{
		byte[] buffer = new byte[8];
		int len = -1;
		int totalLen = 0;
		while (this.running) 
		{
			try 
			{
				while ((len = this.in.read(buffer)) > 0) 
				{
					for (int i = 0; i < len; i++) 
					{
						// toHexString sign-extends negative bytes, so -128 gives ffffff80 and only
						// the last two digits are kept; 5 gives 5 and is padded to 05.
						String data_tmp = Integer.toHexString(buffer[i]);
						if (data_tmp.length() == 1) {
							data_tmp = "0" + data_tmp;
						} 
						else {
							data_tmp = data_tmp.substring(data_tmp.length() - 2, data_tmp.length());
						}
						this.data.add(data_tmp);
					}
					
					// frame: 1 header byte, 2 length bytes (big endian), payload, 1 trailing byte
					if (this.data.size() >= 5) 
					{
						// For example, length bytes 01 and 02 give 1*256+2 = 258 payload bytes, so
						// 262 entries must be buffered before the frame is used.
						totalLen = Integer.parseInt(this.data.get(1), 16) * 256 + Integer.parseInt(this.data.get(2), 16);
						if (this.data.size() < totalLen + 4) {
							// Goes back to reading more bytes while the partial frame stays in
							// data.
							continue;
						}
						
						for (int i = 0; i < totalLen; i++) {
							this.tmp.append(this.data.get(i + 3));
						}
						
						if (handler.isShowLog()) {
							Log.d("BLE Reader:", tmp.toString());
						}
						// The payload is the hex pairs joined without separators, so bytes 0x0A
						// 0xFF become 0aff.
						handler.onParseData(tmp.toString().trim());
						
						this.data.clear();
						this.tmp.setLength(0);
					}
				}
			} catch (IOException e) {
				this.running = false;
				System.out.println("Read data fail! " + e.getMessage());
			}

			try {
				// Pauses 20 ms between outer passes, which are reached once read returns 0 or
				// less, or after an IOException.
				Thread.sleep(20L);
			} catch (Exception e) {
			}
		}
	}

}
