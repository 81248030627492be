/*
 * Adds a public error code to FileSystemException. The code defaults to ERROR_NONE, and only the
 * constructors that take a code change it.
 */
package com.pelvorix.android.exception;

import com.pelvorix.fs.FileSystemException;

public class GeneralException extends FileSystemException {
	
	public static enum ERROR_CODE{ERROR_NONE, ERROR_AUTHORIZATION};
	
	/**
	 * Public and not final, so callers can read or overwrite it after the exception is built.
	 */
	public ERROR_CODE errorCode = ERROR_CODE.ERROR_NONE;
	
	public GeneralException(ERROR_CODE code){
		super();
		this.errorCode = code;
	}
	
	public GeneralException(String msg, ERROR_CODE code){
		super(msg);
		this.errorCode = code;
	}
	
	public GeneralException() {
		super();
	}
	
	public GeneralException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public GeneralException(Throwable cause) {
		super(cause);
	}
}
