package app.analysis;

import com.pelvorix.fs.FileEntry3;

/**
 * A picture as the media library lists it: with its size in pixels and the time it was taken.
 */
public interface MediaFile extends FileEntry3 {
    int getWidth();

    int getHeight();

    long getTimestamp();
}
