/*
 * Exception for USB filesystem failures that carries an ERROR_CODE alongside the message and
 * cause. The code starts as USB_ERROR_NONE, and each constructor except the throwable-only one
 * replaces it.
 */
package com.pelvorix.fs.impl.usb;

import com.pelvorix.android.exception.AbstractException;

public class UsbFsException extends AbstractException {
	public enum ERROR_CODE {
		USB_ERROR_NONE,
		USB_ERROR_TYPE_NOT_SUPPORTED, 
		USB_ERROR_OPERATION_NOT_SUPPORTED,
		USB_ERROR_IO_ERROR,
		USB_ERROR_OPERATION_FAILED,
		USB_ERROR_ADDRESS_OVERFLOW,
		USB_ERROR_MISSING_PERMISSION,
		USB_ERROR_INIT_FAIL
	}
	
	/**
	 * This field is public and mutable, so handlers can read or overwrite it directly after
	 * catching the exception.
	 */
	public ERROR_CODE errorCode = ERROR_CODE.USB_ERROR_NONE;
	
	public UsbFsException(String detailMessage, ERROR_CODE ec) {
		super(detailMessage);
		errorCode = ec;
	}

	public UsbFsException(String detailMessage, Throwable throwable, ERROR_CODE ec) {
		super(detailMessage, throwable);
		errorCode = ec;
	}

	public UsbFsException(Throwable throwable) {
		super(throwable);
	}

	public UsbFsException(Throwable throwable, ERROR_CODE ec) {
		super(throwable);
		errorCode = ec;
	}

}
