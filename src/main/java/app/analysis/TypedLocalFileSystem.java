/*
 * Lists every local file of one FileTypeUtils type as a flat list by walking the whole external
 * storage on each listFiles call. collect recurses depth-first through folders. Each matching file
 * goes through createItem, which wraps a LocalFileEntry via the subclass's wrapEntry before the
 * filter sees it.
 */
package app.analysis;

import android.os.Environment;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.LocalViewFileSystem;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local files of one type (a FileTypeUtils type) anywhere on the storage, listed flat under
 * the view's root ("apk://"); each is wrapped by wrapEntry.
 */
public abstract class TypedLocalFileSystem extends LocalViewFileSystem {
    private final int type;

    protected TypedLocalFileSystem(int type) {
        this.type = type;
    }

    protected abstract FileSystemEntry wrapEntry(LocalFileEntry entry);

    @Override
    protected FileSystemEntry createItem(File file) {
        return wrapEntry(new LocalFileEntry(file));
    }

    /**
     * Recurses once per folder level. A name starting with "." skips that file, or a whole folder
     * and everything below it. A null from listFiles counts as an empty folder.
     */
    private void collect(File dir, FileSystemEntryFilter filter, List<FileSystemEntry> out) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, filter, out);
            } else if (FileTypeUtils.getType(child.getPath()) == type) {
                FileSystemEntry entry = createItem(child);
                // A null filter keeps every file of the type.
                if (filter == null || filter.accept(entry)) {
                    out.add(entry);
                }
            }
        }
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        List<FileSystemEntry> list = new ArrayList<FileSystemEntry>();
        collect(Environment.getExternalStorageDirectory(), filter, list);
        return list;
    }
}
