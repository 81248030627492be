package com.pelvorix.android.scanner.service;

import app.analysis.DirectoryScanner;
import app.analysis.FileIndexManager;
import app.analysis.LocalPathUtils;
import app.analysis.LogManager;

import com.pelvorix.android.util.AppStateUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 启动对所有存储路径的扫描，同一时间只运行一次
 *
 */
public class ScanLauncher {

    private static AtomicBoolean running = new AtomicBoolean(false);

    /**
     * 在后台子线程中运行对设备所有磁盘的扫描
     */
    public static void startScan() {
        // The compare-and-set lets only one scan start at a time; running is reset in
        // onFinished or when the app is busy.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the app is busy the thread clears running and returns, so a later
                // startScan call can run the scan.
                if (AppStateUtil.isAppBusy()) {
                    running.set(false);
                    return;
                }
                // The ordering matters: the log scan is begun and the index reset before recording
                // starts; the index is committed before the scan is ended.
                LogManager.getInstance().beginScan();
                FileIndexManager.getInstance().reset();
                LogManager.getInstance().startRecording();
                new DirectoryScanner(new DirectoryScanner.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinished() {
                        running.set(false);
                        FileIndexManager.getInstance().commit();
                        LogManager.getInstance().endScan();
                    }
                }).scan(LocalPathUtils.getStoragePaths());
            }
        }).start();
    }
}
