package com.pelvorix.android.scanner.service;

/**
 * 继承该接口即可接收文件变化的通知
 *
 */
public interface FileEventListener {

    /**
     * 文件或目录发生变化时回调
     */
    void onFileChanged(int from, int operate, String path, int isDirectory);

    /**
     * 出现无法逐条对应到文件的变化时回调
     */
    void onScanFinished();
}
