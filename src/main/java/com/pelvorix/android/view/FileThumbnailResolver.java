/*
 * Finds a picture to stand for a folder by listing it on the local file system. The first direct
 * child that is an image-type file wins. Subfolders are searched depth first only when there is
 * none and recursive is set. The match is wrapped in a LocalFileEntry; the given entry is only
 * read for its path.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;

/**
 * The entry whose picture stands for a folder in a grid: the first picture in it (or, with
 * recursive, in its subfolders). Null for a file or a folder without pictures.
 */
public final class FileThumbnailResolver {
    private FileThumbnailResolver() {
    }

    public static FileSystemEntry resolve(FileSystemEntry entry, boolean recursive) {
        if (entry == null || entry.getFullPath() == null) {
            return null;
        }
        File picture = findPicture(new File(entry.getFullPath()), recursive);
        return picture == null ? null : new LocalFileEntry(picture);
    }

    private static File findPicture(File dir, boolean recursive) {
        File[] children = dir.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, which ends this branch
        // with no picture. Children come in listFiles order, which File does not sort.
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isFile() && FileTypeUtils.isImage(FileTypeUtils.getType(child.getName()))) {
                return child;
            }
        }
        if (recursive) {
            for (File child : children) {
                // Each subfolder is searched fully, down through its own subfolders, before the
                // next sibling is tried.
                File picture = child.isDirectory() ? findPicture(child, true) : null;
                if (picture != null) {
                    return picture;
                }
            }
        }
        return null;
    }
}
