package com.symevan.mpos;

import android.content.Context;

import com.fentavel.SmartPosJni;
import com.symevan.Constants;
import com.symevan.SwipeHandler;
import com.symevan.SwipeListener;
import com.symevan.enums.PrintStatus;

import java.io.InputStream;

/**
 * The terminal's built-in reader processor on UART COM2, 115200 baud. Also holds the model and the
 * printer flags that PrinterQueue reads.
 */
public class MposHandler extends SwipeHandler {

	/**
	 * Set before connect() to hand every received byte on as hex, without cutting frames.
	 */
	public boolean isTransparent = false;

	private SmartPosJni jni;
	private SerialReader reader;
	private TransparentSerialReader transparentReader;

	private String posModel = Constants.POS_Z91;
	private volatile boolean imageOK = false;
	private volatile boolean highSpeed = false;
	private volatile boolean exit = false;

	public MposHandler(Context context) {
		super(context);
	}

	public boolean connect() {
		jni = new SmartPosJni();
		if (jni.sdkUartOpen(SmartPosJni.SDK_COM2, 115200) != 0) {
			return false;
		}
		// Reads what came within 100 ms; 0 bytes when nothing did.
		InputStream in = new InputStream() {
			@Override
			public int read() {
				byte[] one = new byte[1];
				return read(one, 0, 1) > 0 ? one[0] & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				byte[] buffer = new byte[len];
				int n = jni.sdkUartRecv(SmartPosJni.SDK_COM2, buffer, 100);
				if (n > 0) {
					System.arraycopy(buffer, 0, b, off, n);
				}
				return n;
			}
		};
		if (isTransparent) {
			transparentReader = new TransparentSerialReader(this, in);
			transparentReader.start();
		} else {
			reader = new SerialReader(this, in);
			reader.start();
		}
		setConnected(true);
		return true;
	}

	@Override
	public boolean write(byte[] data) {
		return isConnected() && jni.sdkUartSend(SmartPosJni.SDK_COM2, data, data.length) >= 0;
	}

	/**
	 * Printer replies (B1, B2, B3) become print status; a B3 reply ends the image.
	 */
	@Override
	public void onParseData(String data) {
		PrintStatus status = null;
		if (data.matches("b[123].*")) {
			if (!data.startsWith("00", 2)) {
				status = PrintStatus.NO_PAPER;
			} else if (data.startsWith("b1")) {
				status = PrintStatus.ENTER;
			} else if (data.startsWith("b3")) {
				status = PrintStatus.IMAGES;
			}
			if (data.startsWith("b3")) {
				imageOK = false;
			}
		}
		if (status != null) {
			for (SwipeListener listener : swipeListeners) {
				listener.onPrintStatus(status);
			}
		}
		super.onParseData(data);
	}

	public String getPosModel() {
		return posModel;
	}

	public void setPosModel(String posModel) {
		this.posModel = posModel;
	}

	public boolean isImageOK() {
		return imageOK;
	}

	public void setImageOK(boolean imageOK) {
		this.imageOK = imageOK;
	}

	public boolean isHighSpeed() {
		return highSpeed;
	}

	public void setHighSpeed(boolean highSpeed) {
		this.highSpeed = highSpeed;
	}

	public boolean isExit() {
		return exit;
	}

	public void onDestroy() {
		exit = true;
		if (reader != null) {
			reader.stop();
		}
		if (transparentReader != null) {
			transparentReader.stop();
		}
		if (jni != null) {
			jni.sdkUartClose(SmartPosJni.SDK_COM2);
		}
		setConnected(false);
	}

}
