/*
 * Wraps a decoded Bitmap so ImageCache can check and release it. Recycled status and recycling are
 * delegated straight to the bitmap.
 */
package com.pelvorix.android.pop.app.imageviewer;

import android.graphics.Bitmap;

/**
 * A decoded picture held by ImageCache.
 */
public class CachedBitmap {
    private final Bitmap bitmap;

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    /**
     * After this, the bitmap's pixels are released and it can no longer be drawn, so callers check
     * isRecycled before reuse.
     */
    public void recycle() {
        bitmap.recycle();
    }
}
