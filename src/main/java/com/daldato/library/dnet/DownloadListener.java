/*
 * Callbacks a DownloadTask makes: start with the resume offset, progress as a byte count, and
 * completion, on success or failure, with in-memory bytes or null.
 */
package com.daldato.library.dnet;

import android.content.Context;

public interface DownloadListener {
    void onStart(Context context, DownloadRequest request, long offset);

    void onComplete(Context context, DownloadRequest request, byte[] data);

    void onProgress(Context context, DownloadRequest request, long offset);
}
