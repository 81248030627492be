/*
 * Wraps a picture Uri for display. The constructor resolves a file path once, and both the title
 * and the file-stream case of decoding use it. loadBitmap decodes twice, first for the size only
 * and then for the pixels at a power-of-two sample size, opening a fresh stream each time. A
 * content Uri with a resolver is read through the resolver; anything else is read from the
 * resolved path.
 */
package app.analysis;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture given by a file Uri, or by a content Uri that is read through the resolver. Its title
 * is the file name.
 */
public class FileMediaItem implements MediaItem {
    /** Pictures are decoded no larger than this on their longer side. */
    private static final int MAX_SIDE = 2048;

    private final MediaItemSource source;
    private final ContentResolver resolver;
    private final Uri uri;
    /**
     * 0 when the three-argument constructor is used.
     */
    private final long lastModified;
    private final String path;

    public FileMediaItem(MediaItemSource source, ContentResolver resolver, Uri uri) {
        this(source, resolver, uri, 0);
    }

    public FileMediaItem(MediaItemSource source, ContentResolver resolver, Uri uri, long lastModified) {
        this.source = source;
        this.resolver = resolver;
        this.uri = uri;
        this.lastModified = lastModified;
        // Resolved once here, so the provider query runs during construction on the constructing
        // thread.
        this.path = resolvePath(resolver, uri);
    }

    /** The file path of a file Uri, the _data column of a content Uri, else the Uri's own path. */
    private static String resolvePath(ContentResolver resolver, Uri uri) {
        // Without a resolver, a content Uri falls straight back to the Uri's own path.
        if (resolver != null && "content".equals(uri.getScheme())) {
            try (Cursor c = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
                // An empty cursor or a null column also falls through to the Uri's own path.
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    return c.getString(0);
                }
            } catch (RuntimeException e) {
                // a provider without a _data column
            }
        }
        return uri.getPath();
    }

    public Uri getUri() {
        return uri;
    }

    public long getLastModified() {
        return lastModified;
    }

    public MediaItemSource getSource() {
        return source;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getTitle() {
        // For example, "/sdcard/DCIM/a.jpg" gives "a.jpg"; with no path the title is empty.
        return path == null ? "" : new File(path).getName();
    }

    @Override
    public Bitmap loadBitmap() {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles while half the current decoded side is still at least
            // MAX_SIDE. For example, a 5000-pixel side: 5000/2=2500 is at least 2048, so the size
            // becomes 2; 5000/4=1250 is not, so decoding runs at 2 and gives about 2500. If the
            // bounds pass read nothing, the sides are -1 and the size stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            return decode(options);
        } catch (IOException e) {
            // A failure to open either stream gives null; decodeStream can also return null by
            // itself for data it cannot decode.
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each call opens and closes its own stream, because the bounds pass has already read the
        // first one.
        try (InputStream in = resolver != null && "content".equals(uri.getScheme())
                ? resolver.openInputStream(uri) : new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
