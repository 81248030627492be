/*
 * Reads a USB file handle in sequence from a given start offset, tracking the position itself.
 * Each read is clipped to the size captured at construction, and the single-byte and whole-array
 * reads both go through the offset/length read.
 */
package com.pelvorix.fs.impl.usb;

import app.analysis.UsbFileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class UsbInputStream extends InputStream {
    @SuppressWarnings("unused")
	private static final String TAG = "b";
    private UsbFileHandle file = null;
	private long size = 0;
	private long position = 0;
    
    public UsbInputStream(UsbFileHandle f, long pos) {
    	super();
    	file = f;
    	size = file.getSize();
    	position = pos;
    }
    
	@Override
	public int read(byte[] buf, int offset, int len) throws IOException {
		if(len == 0)
			return 0;
		try {
			int length = len;
			// Clips the read to the bytes left: with size 100, position 90 and len 32, only 10
			// bytes are read. The next call gets a length of 0 and returns -1 for end of stream.
			if (position + len > size) {
				length = (int) (size - position);
			}
			if (length <= 0) {
				return -1;
			}
	        ByteBuffer buffer = ByteBuffer.wrap(buf, offset, length); 
	        file.read(position, buffer);
	        position += length;
	        return length;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read() throws IOException {
		byte[] data = new byte[1];
		int ret = read(data);
		if(ret > 0) {
			// Masks the byte to 0..255 so a byte of 0xFF is not mistaken for -1, the end-of-stream
			// value.
			return data[0] & 0xFF;
		} else {
			return ret;
		}
	}

	@Override
	public void close() {
	}
}
