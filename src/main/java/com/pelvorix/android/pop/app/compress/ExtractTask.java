/*
 * Runs the extraction of one archive entry on a background thread, behind a progress dialog that
 * the user cannot cancel. Callers set the entry, its path inside the archive and optionally a
 * password, then call show(), which starts the work. The output file is the entry path resolved
 * under getTempDir of the archive's own file path. Results go to the handler as message 1 or 2.
 * needsPassword is written by the worker and read by the caller afterwards to decide whether to
 * prompt again.
 */
package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.os.Handler;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.ui.dialog.ProgressDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseViewPage;
import com.pelvorix.io.model.ArchiveEntryFile;
import com.file.android.filemanaget.R;

import app.analysis.Archive;

import java.io.File;

/**
 * Extracts one entry of an open archive to the page's temporary folder, showing progress while it
 * runs. It reports to the page's handler: message 1 with the extracted file's path, or message 2
 * with an error text (after a wrong password, needsPassword() is true).
 */
public class ExtractTask extends ProgressDialog {
    private final Handler handler;
    private final Archive archive;
    private String entryPath;
    private ArchiveEntryFile entry;
    private String password;
    /**
     * Volatile because the worker thread writes it and the caller reads it from another thread
     * after message 2 arrives.
     */
    private volatile boolean needsPassword;

    public ExtractTask(BaseViewPage page, Context context, Handler handler, Archive archive) {
        super(context);
        this.handler = handler;
        this.archive = archive;
        setTitle(R.string.progress_extracting);
        setCancelable(false);
    }

    public void setEntryPath(String entryPath) {
        this.entryPath = entryPath;
    }

    public void setEntry(ArchiveEntryFile entry) {
        this.entry = entry;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    /** The folder that entries of archivePath are extracted to. */
    public static File getTempDir(String archivePath) {
        // The archive's file name is turned into a cache-safe folder name under TEMP_PATH.
        // Archives that share a file name therefore share a folder.
        return new File(AppPaths.TEMP_PATH + "/" + PathUtils.toCacheName(PathUtils.getFileName(archivePath)));
    }

    @Override
    public void show() {
        super.show();
        // Captured into a local so the running thread keeps this entry even if setEntry is called
        // again later.
        final ArchiveEntryFile entry = this.entry;
        // Resolved on the calling thread before the worker starts, so the message 1 path and the
        // deleted file are always the same one.
        final File target = new File(getTempDir(archive.getFilePath()), entryPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The archive keeps whatever password it already had unless a new one was set
                    // here.
                    if (password != null) {
                        archive.setPassword(password);
                    }
                    archive.extract(entry, target);
                    needsPassword = false;
                    handler.obtainMessage(1, target.getAbsolutePath()).sendToTarget();
                } catch (Exception e) {
                    // Removes any partly written output so a failed entry never leaves a file
                    // behind at the reported path.
                    target.delete();
                    // Any failure on an encrypted entry is treated as a wrong password, whatever
                    // the exception was.
                    needsPassword = entry.isEncrypted();
                    // The dialog belongs to the UI thread, so the dismiss is posted there rather
                    // than called from the worker.
                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                    // String.valueOf turns an exception with no message into the text "null"
                    // rather than passing a null object.
                    String message = needsPassword ? getString(R.string.msg_wrong_password) : String.valueOf(e.getMessage());
                    handler.obtainMessage(2, message).sendToTarget();
                }
            }
        }).start();
    }
}
