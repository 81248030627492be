/*
 * Turns an incoming archive intent into a local file path and forwards it to FileExplorerActivity.
 * The work runs on a cached thread pool, so every UI change goes through runOnUiThread helpers.
 * The path comes from an "archive_file_name" extra, or else from the data URI. Content URIs are
 * copied into a temp file, and file URIs are trimmed down to a path. Missing, unreadable or
 * unsupported input shows a toast and closes the activity.
 */
package com.pelvorix.android.pop.app.compress;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;

public class CompressionActivity extends ESActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compression);
        // Kept off the main thread because a content URI may be copied in full before the explorer
        // opens.
        ThreadPools.executeCached(new Runnable() {
            @Override
            public void run() {
                CompressionActivity.this.handleIntent();
            }
        });
    }

    private void handleIntent() {
        Intent i = getIntent();
        // Statistics only; skipped when the islocalopen extra is true.
        if (!i.getBooleanExtra("islocalopen", false)) {
            EventReporter.getInstance().finishEventWithValue("act3", "zip_viewer");
        }
        String filename = i.getStringExtra("archive_file_name");
        if (filename == null) {
            Uri dataUri = i.getData();
            if (dataUri == null) {
                showToast(R.string.msg_donnt_get_filename);
                finish();
                return;
            }
            filename = Uri.decode(dataUri.toString());
            if (filename.startsWith("content://")) {
                setProgressVisible(true);
                try {
                    String baseName = null;
                    // Only gzip streams try the provider's display name; other types, or a failed
                    // lookup, get a random prefix plus an extension taken from the MIME type.
                    if ("application/x-gzip".equalsIgnoreCase(i.getType())) {
                        baseName = resolveDisplayName(dataUri);
                    }
                    if (baseName == null) {
                        String extension = FileTypeUtils.extensionFor(i.getType());
                        baseName = FormatUtils.randomPrefix() + extension;
                    }
                    // Content URIs are copied to a local temp file so the archive can be opened by path
                    InputStream stream = getContentResolver().openInputStream(dataUri);
                    // The copy goes to tmp/ under FormatUtils.getStorageFile, and filename
                    // switches to the copy's absolute path.
                    File outputFile = FormatUtils.getStorageFile("tmp/" + baseName);
                    FormatUtils.copyStream(stream, outputFile);
                    filename = outputFile.getAbsolutePath();
                } catch (Exception e) {
                    // Any failure while opening or copying hides the progress view, shows a toast
                    // and closes the activity.
                    setProgressVisible(false);
                    showToast(R.string.msg_file_should_be_in_sdcard);
                    finish();
                    return;
                }
                setProgressVisible(false);
            } else if (filename.startsWith("file:///") || filename.startsWith("FILE:///")) {
                filename = filename.substring(7);
            }
        }
        // Checked on the final path, so temp copies and plain paths pass the same test.
        if (!FileTypeUtils.isSupportedArchive(filename)) {
            showToast(MessageFormat.format(getString(R.string.msg_file_not_supported), PathUtils.getFileName(filename)));
            finish();
            return;
        }
        // The explorer receives the path under the same extra key this activity reads, and this
        // activity then finishes.
        Intent filebrowserIn = new Intent(this, FileExplorerActivity.class);
        filebrowserIn.addFlags(603979776);
        filebrowserIn.putExtra("archive_file_name", filename);
        startActivity(filebrowserIn);
        finish();
    }

    private void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.showResource(CompressionActivity.this, resId, 0);
            }
        });
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.showText(CompressionActivity.this, message, 0);
            }
        });
    }

    /**
     * Callable from the worker thread, since the visibility change is posted to the UI thread.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CompressionActivity.this.findViewById(R.id.progressView).setVisibility(visible ? 0 : 8);
            }
        });
    }

    private String resolveDisplayName(Uri uri) {
        String displayName = null;
        Cursor cursor = null;
        try {
            // Asks the provider only for the display name column, which is then read at index 0.
            cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(0);
                if (displayName != null) {
                    // Keeps only the last path segment, so "x/y.gz" becomes "y.gz"; an empty name,
                    // "." and ".." are rejected and yield null.
                    displayName = new File(displayName).getName();
                    if (displayName.length() == 0 || ".".equals(displayName) || "..".equals(displayName)) {
                        displayName = null;
                    }
                }
            }
        } catch (Exception e) {
            // A query error is only logged, which leaves the name null unless it was already read.
            e.printStackTrace();
        } finally {
            // The cursor goes to closeQuietly on every path, including when the query returned
            // null.
            FormatUtils.closeQuietly(cursor);
        }
        return displayName;
    }
}
