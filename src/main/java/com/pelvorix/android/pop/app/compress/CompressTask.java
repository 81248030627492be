/*
 * Runs one extraction on a new thread per start call. The listener's onStart and the dialog happen
 * on the calling thread, and the archive work runs on the worker. The dismissal, the toast and
 * onFinish are posted back through StringUtils.runOnUiThread. Every outcome, including an
 * exception, ends in exactly one message and one onFinish, because errors are turned into text
 * instead of escaping the thread.
 */
package com.pelvorix.android.pop.app.compress;

import android.app.Activity;
import android.content.Context;

import com.pelvorix.android.ui.dialog.ProgressDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseViewPage;
import com.file.android.filemanaget.R;

import app.analysis.Archive;
import app.analysis.ArchiveFactory;

import java.util.List;

/**
 * Extracts entries of an archive (all when entries is null) into outputPath on a worker thread,
 * with a progress dialog; the end is told by a toast and to the listener. An encrypted archive
 * whose password does not open it is not extracted: the toast says the password is wrong.
 */
public class CompressTask {
    private final Context context;
    private final String archivePath;
    private final String charset;
    private final String outputPath;
    private final String password;
    private final List<String> entries;
    private CompressListener listener;

    public CompressTask(BaseViewPage page, Context context, String archivePath, String charset, String outputPath, String password, List<String> entries, boolean autoStart, boolean fromPage, int pathType, CompressListener listener) {
        this(context, archivePath, charset, outputPath, password, entries, autoStart, fromPage, pathType, listener);
    }

    public CompressTask(Context context, String archivePath, String charset, String outputPath, String password, List<String> entries, boolean autoStart, boolean fromPage, int pathType, CompressListener listener) {
        this.context = context;
        this.archivePath = archivePath;
        this.charset = charset;
        this.outputPath = outputPath;
        this.password = password;
        this.entries = entries;
        this.listener = listener;
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    public void execute() {
        start();
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
        // A dialog needs an activity window, so any other context gets no dialog and only the
        // toast.
        final ProgressDialog progress = context instanceof Activity ? new ProgressDialog(context) : null;
        if (progress != null) {
            progress.setTitle(R.string.progress_extracting);
            progress.setMessage(outputPath);
            // The dialog can't be dismissed by the user; it closes only in the posted runnable
            // after the worker ends.
            progress.setCancelable(false);
            progress.show();
        }
        // Each call starts its own thread, so calling start twice runs two extractions into the
        // same output path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                Archive archive = null;
                try {
                    archive = ArchiveFactory.open(archivePath, charset, true);
                    // An empty password counts as no password.
                    if (password != null && password.length() > 0) {
                        archive.setPassword(password);
                    }
                    // An encrypted archive with no password is refused without trying; otherwise
                    // checkPassword must accept the password before anything is extracted.
                    if (archive.isEncrypted() && (password == null || !archive.checkPassword(password))) {
                        result = context.getString(R.string.msg_wrong_password);
                    } else {
                        archive.extractAll(entries, outputPath);
                        result = context.getString(R.string.progress_extracted) + ": " + outputPath;
                    }
                } catch (Exception e) {
                    // This also covers a failed open; an exception without a message gives null:
                    // followed by the path.
                    result = e.getMessage() + ": " + archivePath;
                } finally {
                    // archive is still null when open throws, so close runs only on an opened
                    // archive; a failing close is ignored and leaves result as it is.
                    if (archive != null) {
                        try {
                            archive.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // A final copy so the anonymous runnable can capture it.
                final String message = result;
                StringUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toaster.showText(context, message, 0);
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
        }).start();
    }
}
