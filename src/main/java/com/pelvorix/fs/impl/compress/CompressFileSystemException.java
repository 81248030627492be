/*
 * A FileSystemException with an integer error code, which ArchiveStreams sets to 1 for a wrong
 * password and 2 for other failures.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.fs.FileSystemException;

public class CompressFileSystemException extends FileSystemException {

    /**
     * Only the message-and-code constructor changes this; the other constructors leave it at 1.
     */
    private int mErrorCode = 1;// 初始化为1

    public CompressFileSystemException() {
        super();
    }

    public CompressFileSystemException(String detailMessage, int errCode) {
        super(detailMessage);
        this.mErrorCode = errCode;
    }

    public CompressFileSystemException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CompressFileSystemException(Throwable throwable) {
        super(throwable);
    }

    /**
     * 获取错误码 1 需要输入密码
     * 
     * @return
     */
    public int getErrorCode() {
        return this.mErrorCode;
    }
}
