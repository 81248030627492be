/*
 * Lists one media kind from the system media library. It queries contentUri for dataColumn,
 * optionally limited to paths below getRootPath and sorted by sortColumn. Rows whose file no
 * longer exists, or is a folder, are dropped. Each remaining file becomes an entry through
 * createItem, and then the caller's filter is applied. Lookups and the root come from
 * LocalViewFileSystem.
 */
package com.pelvorix.fs.impl.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.LocalViewFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one media kind as the system's media library lists them: the paths in dataColumn
 * of the rows of contentUri, in the order of sortColumn, below getRootPath (everywhere when it is
 * null). Only files that are still there are listed. The library's root ("music://") is a folder.
 */
public abstract class MediaStoreFileSystem extends LocalViewFileSystem {
    protected Uri contentUri;
    protected String dataColumn;
    protected String sortColumn;

    protected abstract String getRootPath();

    public List<FileSystemEntry> listFiles(Context context, FileSystemEntry folder, FileSystemEntryFilter filter, TypedMap options) {
        List<FileSystemEntry> list = new ArrayList<FileSystemEntry>();
        String root = getRootPath();
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{dataColumn},
                root == null ? null : dataColumn + " LIKE ?", root == null ? null : new String[]{root + "/%"}, sortColumn);
        if (cursor == null) {
            // A null cursor, for example when the provider is unavailable, gives an empty list
            // rather than null.
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // The library can list files already deleted, so only paths that are plain files
                // now are kept.
                if (path != null && new File(path).isFile()) {
                    FileSystemEntry entry = createItem(new File(path));
                    if (filter == null || filter.accept(entry)) {
                        list.add(entry);
                    }
                }
            }
        } finally {
            // The cursor is closed even when createItem or the filter throws.
            cursor.close();
        }
        return list;
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        // Uses the application context, so listing needs no caller context.
        return listFiles(FexApplication.getInstance(), parentFile, filter, options);
    }
}
