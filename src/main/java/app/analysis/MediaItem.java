/*
 * One picture in a viewer: its path and title, plus loadBitmap to decode it on request.
 */
package app.analysis;

import android.graphics.Bitmap;

/**
 * One picture of a viewer's list: its file, its title and its decoded bitmap.
 */
public interface MediaItem {
    String getPath();

    String getTitle();

    /** The decoded picture, or null when it cannot be read. */
    Bitmap loadBitmap();
}
