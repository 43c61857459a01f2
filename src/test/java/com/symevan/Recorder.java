package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records what a handler tells its listeners, in order, as words.
 */
public class Recorder implements SwipeListener {

	public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	public String next() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	public void onDisconnected(SwipeEvent event) { events.add("disconnected"); }

	public void onConnected(SwipeEvent event) { events.add("connected"); }

	public void onParseData(SwipeEvent event) { events.add(event.getValue()); }

	public void onCardDetect(CardDetected cardDetected) { }

	public void onPrintStatus(PrintStatus status) { events.add(status.name()); }

	public void onEmvStatus(EmvStatus status) { }

}
