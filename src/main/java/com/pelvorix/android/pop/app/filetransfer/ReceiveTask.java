/*
 * Keeps every incoming transfer for the whole process in one shared instance. addTask records a
 * task and reads it on a dedicated thread. The task writes its entries under savePath and reports
 * progress through notifyChanged, which calls the registered listeners on that receiving thread.
 * The task list and the listener list are guarded by this object's lock, while listener calls are
 * made outside it. A successful transfer is then saved to history.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;


import app.analysis.FileShareServer;
import app.analysis.FileTransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfers that this phone receives from other phones, each read on its own thread into the
 * receive folder and written to the transfer history. FileTransferProcessActivity shows them.
 */
public class ReceiveTask {

    public interface Listener {
        /** Called on the receiving thread as a transfer goes on and when it ends. */
        void onTransferChanged(FileTransferTask task);
    }

    /**
     * The one shared instance, created lazily and never cleared, so tasks stay listed for the life
     * of the process.
     */
    private static ReceiveTask instance;

    private final List<FileTransferTask> tasks = new ArrayList<FileTransferTask>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public static synchronized ReceiveTask getInstance(Activity activity) {
        if (instance == null) {
            instance = new ReceiveTask();
        }
        return instance;
    }

    /**
     * Returns a snapshot, so callers can iterate it without the lock while new tasks are being
     * added.
     */
    public synchronized List<FileTransferTask> getTasks() {
        return new ArrayList<FileTransferTask>(tasks);
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Copies the listeners under the lock and calls them outside it. A listener can then remove
     * itself during the call, and a slow listener does not block addListener or removeListener.
     */
    private void notifyChanged(FileTransferTask task) {
        List<Listener> copy;
        synchronized (this) {
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onTransferChanged(task);
        }
    }

    /** Starts reading the accepted transfer; the sender begins once it has the 200 answer. */
    public void addTask(final FileTransferTask task) {
        synchronized (this) {
            tasks.add(task);
        }
        new Thread("receive " + task.name) {
            @Override
            public void run() {
                // The callback runs once for every chunk written, from this receiving thread.
                boolean done = task.receive(new Runnable() {
                    @Override
                    public void run() {
                        notifyChanged(task);
                    }
                });
                // Only a fully received transfer goes to history. A failed one is still listed,
                // with STATE_FAILED.
                if (done) {
                    FileTransfer.saveHistory(task.receivedPaths, null, task.senderName, 1);
                }
                // A final notify after receive() has set STATE_DONE or STATE_FAILED, so listeners
                // see the end state even when no bytes arrived.
                notifyChanged(task);
            }
        }.start();
    }

    /**
     * One incoming transfer, as announced by the MYPOST request that FileShareServer took: the
     * sender streams its entries once it is accepted.
     */
    public static class FileTransferTask {
        /**
         * Lifecycle: WAITING until receive() starts, RUNNING while reading, then DONE or FAILED,
         * and it never goes back.
         */
        public static final int STATE_WAITING = 0;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_DONE = 2;
        public static final int STATE_FAILED = 3;

        public String message;
        public String name;
        public String savePath;
        public Socket socket;
        public long size;
        /** 1 one file, 2 a folder, 3 several files. */
        public int type;
        public byte[] thumbnail;
        public int thumbWidth;
        public int thumbHeight;
        public String host;
        public int fileCount;
        public int itemCount;
        /** The address of a media file played from the sender, not received. */
        public String url;
        public String senderName;

        /**
         * Volatile because the receiving thread writes it while the UI reads it through listener
         * callbacks and getTasks snapshots.
         */
        public volatile int state = STATE_WAITING;
        /**
         * Bytes of file content received so far across all entries. It excludes the header lines
         * and is compared against size for display.
         */
        public volatile long received;
        /** The files and folders received at the top level, as saved. */
        public final List<String> receivedPaths = new ArrayList<String>();

        public FileTransferTask(String message, String name, String savePath, Socket socket, long size) {
            this.message = message;
            this.name = name;
            this.savePath = savePath;
            this.socket = socket;
            this.size = size;
        }

        /** Reads itemCount entries into savePath; onProgress is run as the bytes come. */
        public boolean receive(Runnable onProgress) {
            // Reads itemCount entries from the socket. Each entry is a line with a relative path,
            // a line with a decimal length, and then that many raw bytes. A negative length stands
            // for a folder and has no bytes. Any error, a 60-second read stall included, fails the
            // whole transfer, and the socket is always closed.
            state = STATE_RUNNING;
            byte[] buffer = new byte[64 * 1024];
            try {
                // A read that waits longer than 60 seconds throws, which ends the transfer as
                // failed instead of hanging the thread.
                socket.setSoTimeout(60000);
                InputStream in = socket.getInputStream();
                for (int i = 0; i < itemCount; i++) {
                    String relative = FileShareServer.readLine(in);
                    long length = Long.parseLong(FileShareServer.readLine(in).trim());
                    File target = new File(savePath, relative);
                    // Both paths are canonicalized, so ".." parts and symlinks are resolved before
                    // the comparison.
                    String base = new File(savePath).getCanonicalPath() + File.separator;
                    // An entry whose resolved path does not lie inside savePath fails the whole
                    // transfer. The entries written before it stay on disk.
                    if (!target.getCanonicalPath().startsWith(base))
                        throw new java.io.IOException(relative);
                    // Only top-level names count. "a" is recorded, but "a/b.txt" is not, since it
                    // sits inside the folder "a".
                    if (relative.indexOf('/') < 0) {
                        receivedPaths.add(target.getAbsolutePath());
                    }
                    if (length < 0) {
                        target.mkdirs();
                        continue;
                    }
                    // Creates any missing parent folders, so a file may arrive before the entry
                    // for its own folder.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        while (length > 0) {
                            // Reads at most what the entry still needs, so the next entry's header
                            // is never taken. For a length of 100000 this reads up to 65536 bytes,
                            // then the remaining 34464.
                            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                            // The stream ending before the entry is complete counts as a failure
                            // rather than leaving a short file.
                            if (n < 0)
                                throw new java.io.EOFException(relative);
                            out.write(buffer, 0, n);
                            length -= n;
                            received += n;
                            onProgress.run();
                        }
                    } finally {
                        // The output is closed even when a read throws, but the partly written
                        // file is left in place.
                        out.close();
                    }
                }
                state = STATE_DONE;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                state = STATE_FAILED;
                return false;
            } finally {
                try {
                    // Closed on success and on failure alike. A failure to close is ignored so the
                    // result stands.
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
