/*
 * Adds a picture's pixel width and height and its taken time to a file entry.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

/**
 * A picture as the media library lists it: with its size in pixels and the time it was taken.
 */
public interface MediaFile extends FileSystemEntry {
    int getWidth();

    int getHeight();

    long getTimestamp();
}
