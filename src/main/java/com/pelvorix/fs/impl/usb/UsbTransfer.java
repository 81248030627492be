/*
 * Declares bulk read and write calls that take a byte array and a maximum length, each with a
 * variant that also takes a timeout.
 */
package com.pelvorix.fs.impl.usb;

public interface UsbTransfer {
	public int read(byte[] bytes, int max);
	public int read(byte[] bytes, int max, int timeout);
	public int write(byte[] bytes, int max);
	public int write(byte[] bytes, int max, int timeout);
}
