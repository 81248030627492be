/*
 * A process-wide helper that asks the media store to stop the thumbnail work queued for a given
 * loader thread.
 */
package com.pelvorix.android.pop.app.imageviewer;

import android.content.ContentResolver;
import android.provider.MediaStore;

/**
 * Cancels the thumbnail decoding that a loader thread waits for in the media store.
 */
public class BitmapManager {
    private static final BitmapManager instance = new BitmapManager();

    public static BitmapManager getInstance() {
        return instance;
    }

    public void cancel(Thread thread, ContentResolver resolver) {
        // The thread's id is passed as the request group, so the cancel targets the requests made
        // under that thread's id.
        MediaStore.Images.Thumbnails.cancelThumbnailRequest(resolver, -1, thread.getId());
    }
}
