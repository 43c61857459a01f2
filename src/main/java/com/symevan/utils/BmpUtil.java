package com.symevan.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes 8-bit grey images as BMP files.
 */
public class BmpUtil {

	private static final int WIDTH = 256;

	/**
	 * An 8-bit grey BMP, 256 pixels wide and as many rows as the bytes make, first row on top.
	 */
	public void getBmpWith8(byte[] data, String path) throws IOException {
		int rows = data.length / WIDTH;
		int offset = 14 + 40 + 256 * 4;
		ByteBuffer bmp = ByteBuffer.allocate(offset + rows * WIDTH).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(offset);
		bmp.putInt(40).putInt(WIDTH).putInt(rows).putShort((short) 1).putShort((short) 8);
		bmp.putInt(0).putInt(rows * WIDTH).putInt(2835).putInt(2835).putInt(256).putInt(0);
		for (int i = 0; i < 256; i++) {
			bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
		}
		// BMP rows run from the bottom up.
		for (int row = rows - 1; row >= 0; row--) {
			bmp.put(data, row * WIDTH, WIDTH);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bmp.array());
		}
	}

}
