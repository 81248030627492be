/*
 * Represents an Android content URI as a file, with its display name and size read through a
 * ContentResolver query and its MIME type from getType. fromUri returns null when the query gives
 * no cursor, no row or throws, and the cursor is closed in every case. Deleting and streaming use
 * the application's content resolver. delete reports success only when exactly one row is removed.
 */
package com.pelvorix.fs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.util.FormatUtils;

import java.io.InputStream;

import lombok.SneakyThrows;

public class ContentFile extends FileBase implements Deletable, StreamSource {

    private static final String[] PROJECTION = new String[]{
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE,
    };

    private Uri uri;
    private String contentType;

    private ContentFile(Uri uri, String name, String type, long size) {
        // The URI string serves as both path and full path.
        super(uri.toString());
        this.uri = uri;
        this.name = name;
        this.contentType = type;
        this.size = size;
    }

    public static ContentFile fromUri(ContentResolver cr, Uri uri) {
        Cursor returnCursor = null;
        try {
            returnCursor = cr.query(uri, PROJECTION, null, null, null);
            if (returnCursor == null) return null;
            if (!returnCursor.moveToFirst()) return null;
            // Column indexes follow PROJECTION order: 0 is the display name and 1 is the size.
            String name = returnCursor.getString(0);
            long size = returnCursor.getLong(1);
            String type = cr.getType(uri);
            return new ContentFile(uri, name, type, size);
        } catch (Exception e) {
        } finally {
            FormatUtils.closeQuietly(returnCursor);
        }
        return null;
    }


    @Override
    public boolean delete() {
        ContentResolver resolver = FexApplication.getInstance().getContentResolver();
        return resolver.delete(uri, null, null) == 1;
    }

    /**
     * Lombok's SneakyThrows lets the checked exception from openInputStream propagate without
     * being declared.
     */
    @SneakyThrows
    @Override
    public InputStream openStream() {
        return FexApplication.getInstance().getContentResolver().openInputStream(uri);
    }
}
