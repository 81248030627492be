/*
 * Downloads one URL on a worker thread, streaming it in 16 KB chunks either into memory or into a
 * file. start creates the thread, which runs download: it connects, checks the status code, copies
 * the body and reports to the listener. A failure deletes a partial file and calls onFailed. The
 * thread field is cleared when the run ends, so the same object can be started again afterwards.
 */
package com.pelvorix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL on its own thread, either into memory (mode 1, read back with getContent) or
 * into the file set with setFilePath (mode 0). The listener hears about start, progress, finish
 * and failure on that thread, each time with the owner object (the downloader itself unless
 * setOwner says otherwise).
 */
public class UrlDownloader {

    /**
     * Told how a download goes; task is the owner object.
     */
    public interface DownloadListener {
        void onStarted(Object task);

        /**
         * totalSize is -1 when the server sends no length that fits an int; downloadedSize counts
         * bytes written so far.
         */
        void onProgress(Object task, long downloadedSize, long totalSize);

        void onFinished(Object task);

        void onFailed(Object task, Throwable e);
    }

    public static final int MODE_FILE = 0;
    public static final int MODE_CONTENT = 1;

    private final String url;
    /** MODE_FILE or MODE_CONTENT. */
    public int mode = MODE_FILE;
    /** Free slots for the caller, e.g. a handler to report to, or sizes last seen. */
    public Object data;
    public Object extraData;

    /**
     * Defaults to the downloader, so listeners can tell tasks apart by the object they receive.
     */
    private Object owner = this;
    private DownloadListener listener;
    private String filePath;
    private String content;
    /**
     * volatile so that cancel, called from another thread, is seen by the copy loop.
     */
    private volatile boolean aborted = false;
    /**
     * Non-null only while a run is active; start and the end of download both change it under the
     * object's lock.
     */
    private Thread thread;

    public UrlDownloader(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Where MODE_FILE saves the download. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The body as UTF-8 text after a MODE_CONTENT download, else null. */
    public String getContent() {
        return content;
    }

    /** Whether cancel() stopped the download. */
    public boolean isAborted() {
        return aborted;
    }

    public synchronized void start() {
        // A second start during a run is ignored rather than starting a parallel download.
        if (thread != null) {
            return;
        }
        aborted = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "UrlDownloader");
        thread.start();
    }

    public void cancel() {
        aborted = true;
        Thread t = thread;
        if (t != null) {
            // The interrupt can cut short a blocked read; otherwise the loop notices aborted after
            // its next read returns.
            t.interrupt();
        }
    }

    private void download() {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            if (listener != null) {
                // Sent before connecting, so a failed connection still produces onStarted followed
                // by onFailed.
                listener.onStarted(owner);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails, for example 304 or 404, as does -1 for a
            // response that is not valid HTTP, since -1 / 100 is 0.
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the length is unknown.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            if (mode == MODE_CONTENT) {
                out = new ByteArrayOutputStream();
            } else {
                if (filePath == null) {
                    throw new IllegalStateException("no file path set");
                }
                File parent = new File(filePath).getParentFile();
                if (parent != null) {
                    // The result of mkdirs is not checked; a folder that cannot be made surfaces
                    // when FileOutputStream throws.
                    parent.mkdirs();
                }
                out = new FileOutputStream(filePath);
            }
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The check comes after a read, so the chunk just read is dropped and the partial
                // file is deleted in the catch.
                if (aborted) {
                    throw new InterruptedException("aborted");
                }
                out.write(buffer, 0, read);
                done += read;
                if (listener != null) {
                    listener.onProgress(owner, done, total);
                }
            }
            out.flush();
            if (mode == MODE_CONTENT) {
                // The body is decoded only once it has all arrived, so content stays null after a
                // failure or a cancel.
                content = ((ByteArrayOutputStream) out).toString("UTF-8");
            }
            complete = true;
        } catch (Throwable e) {
            // The stream is closed before the delete so the file handle is released, and out is
            // set to null so finally does not close it a second time.
            close(out);
            out = null;
            if (mode != MODE_CONTENT && filePath != null) {
                new File(filePath).delete();
            }
            if (listener != null) {
                listener.onFailed(owner, e);
            }
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared under the same lock as start, so a start issued from onFinished or after the
            // run begins a new download.
            synchronized (this) {
                thread = null;
            }
        }
        // onFinished comes after every stream is closed, so the file is complete on disk when the
        // listener reads it.
        if (complete && listener != null) {
            listener.onFinished(owner);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Close failures are ignored so that cleanup always finishes.
            closeable.close();
        } catch (Exception e) {
        }
    }
}
