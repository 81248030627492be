/*
 * Maps local files to content uris and back, and answers the ContentProvider calls for them: query
 * gives the name and size, getType a MIME type from the extension, and openFile a descriptor in
 * the requested mode. toCompatUri and getFile are inverse encodings, and isFileUri gates every
 * other method, so a uri that fails it gets null or FileNotFoundException. Insert, delete and
 * update always throw.
 */
package com.pelvorix.android.pop.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Serves local files to other apps by content uri, as Android 7 and later require instead of
 * file uris. A uri has the form content://&lt;package&gt;.files/file/&lt;absolute path&gt;. Only reads and
 * writes through openFile are supported; the provider must be declared in the manifest with that
 * authority and grantUriPermissions on.
 */
public class FileContentProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".files";
    private static final String ROOT = "file";

    public static String getAuthority() {
        return FexApplication.getInstance().getPackageName() + AUTHORITY_SUFFIX;
    }

    /**
     * The content uri that serves the file.
     */
    public static Uri toCompatUri(File file) {
        return new Uri.Builder().scheme("content").authority(getAuthority())
                .appendPath(ROOT).appendEncodedPath(Uri.encode(file.getAbsolutePath(), "/").substring(1))
                .build();
    }

    /**
     * Whether the uri is one this provider made.
     */
    public static boolean isFileUri(Uri uri) {
        // At least two segments are required, so a uri that is only .../file and names no file is
        // rejected.
        return uri != null && "content".equals(uri.getScheme())
                && getAuthority().equals(uri.getAuthority())
                && uri.getPathSegments().size() > 1 && ROOT.equals(uri.getPathSegments().get(0));
    }

    /**
     * The file a uri of this provider names, or null for other uris.
     */
    public static File getFile(Uri uri) {
        if (!isFileUri(uri)) {
            return null;
        }
        String path = uri.getPath();
        // getPath is decoded and starts with /file/, so cutting ROOT.length()+1 = 5 characters
        // leaves the absolute path: /file/sdcard/My Song.mp3 gives /sdcard/My Song.mp3.
        return new File(path.substring(ROOT.length() + 1));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file = getFile(uri);
        if (file == null) {
            return null;
        }
        if (projection == null) {
            // A null projection means both openable columns; any requested column other than these
            // two stays null in the single row.
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = getFile(uri);
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // Only the text after the last dot counts, lowercased, so Song.MP3 looks up mp3; a
            // name without a dot, or with an unknown extension, falls through to the generic
            // binary type below.
            String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
            if (!TextUtils.isEmpty(mime)) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getFile(uri);
        if (file == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        // parseMode turns a mode string such as r, w or rw into open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
