/*
 * Writes to a USB file handle at an advancing offset from a given start. It asks the handle to
 * flush once more than FLUSH_SIZE bytes have been written since the last flush, and closing the
 * stream closes the handle.
 */
package com.pelvorix.fs.impl.usb;

import app.analysis.UsbFileHandle;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class UsbOutputStream extends OutputStream {
	private UsbFileHandle file = null;
	private long position = 0;
	private long flushedPosition = 0;
	private static final int FLUSH_SIZE = 5*1024*1024;
	
	public UsbOutputStream(UsbFileHandle handle, long pos) {
		super();
		file = handle;
		position = pos;
		flushedPosition = position;
	}
	
	@Override
	public void write(byte[] buffer, int offset, int len) throws IOException {
		try {
			ByteBuffer buf = ByteBuffer.wrap(buffer, offset, len);
			file.write(position, buf);
			position += len;
			// With FLUSH_SIZE at 5 MiB, this triggers once position passes flushedPosition by more
			// than 5,242,880 bytes, for example on the third 2 MiB write.
			if(position - flushedPosition > FLUSH_SIZE) {
				file.flush();
				flushedPosition = position;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		byte[] data = new byte[1];
		data[0] = (byte)oneByte;
		write(data, 0, 1);
	}

	@Override
	public void close() {
		if(file != null)
			file.close();
	}
}
