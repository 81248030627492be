/*
 * A FileSystemException that carries an ERROR_CODE value.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.FileSystemException;

public class AdbFsException extends FileSystemException {
    public enum ERROR_CODE {
        ADB_ERROR_NONE, ADB_ERROR_ES_NOT_INSTALLED, ADB_ERROR_ES_NEED_UPDATE, ADB_ERROR_ES_AUTH_FAILED
    }
    /**
     * Public and mutable; stays ADB_ERROR_NONE unless the message-and-code constructor sets it,
     * since the other constructors leave it alone.
     */
    public ERROR_CODE errorCode = ERROR_CODE.ADB_ERROR_NONE;
    public AdbFsException() {
        super();
    }
    public AdbFsException(String detailMessage, ERROR_CODE errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }
    public AdbFsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    public AdbFsException(Throwable throwable) {
        super(throwable);
    }
}
