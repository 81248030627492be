/*
 * Builds file-listing entries on top of FileBase, either from a File on disk or from values the
 * caller already has. The File-based constructors copy name, size and modification time, take the
 * hidden flag from a socket query when a socket is given, and type directories as folders. A
 * folder is flagged sticky when the FileSystemManager reports it so, and may get a child count.
 * Every other entry is typed as a plain file.
 */
package com.pelvorix.fs.impl.local;

import android.net.LocalSocket;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemManager;

import app.analysis.FileAttributeQuery;

import java.io.File;
import java.io.FilenameFilter;

public class LocalFileEntry extends FileBase {

    public LocalFileEntry(LocalSocket localSocket, File f, boolean isShowHiddenFile) {
        this(localSocket, f, isShowHiddenFile, -1);
    }

    public LocalFileEntry(LocalSocket localSocket, File f, boolean isShowHiddenFile, long lastModified) {
        super(f.getPath());
        setName(f.getName());
        this.size = f.length();
        this.lastModified = f.lastModified();
        // Kept apart from lastModified: this is the caller's value, -1 when the shorter
        // constructors are used, while lastModified is read from the file itself.
        cachedLastModified = lastModified;
        hidden = false;
        // Hidden stays false without a socket, and any failure of the query also falls back to
        // false rather than failing the whole entry.
        try{
            if(localSocket != null)
                hidden = FileAttributeQuery.isHidden(localSocket, f.getAbsolutePath());
        } catch (Exception e) {
            hidden = false;
        }
        if (f.isDirectory()) {
            fileType = FileKind.FOLDER;

            FileSystemManager manager = FileSystemManager.getInstance();
            if (manager.isStickyFolder(f.getAbsolutePath())) {
                putExtra("folder_sticky", Boolean.valueOf(true));
            }
            // The count is computed only when the caller shows hidden files and no count is stored
            // yet; inside, dot-prefixed names are counted only if the app setting also shows
            // hidden files, otherwise they are filtered out.
            if (getExtra("child_count") == null && isShowHiddenFile) {
                File[] list = f.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if( AppSettings.getInstance().isShowHiddenFiles() )
                            {
                                return true;
                            }
                            return !filename.startsWith(".");
                        }
                    });
                // listFiles returns null on an I/O error, and in that case no child count is
                // stored at all.
                if (list != null) {
                    putExtra("child_count", Integer.valueOf(list.length));
                }
            }
        } else {
            fileType = FileKind.FILE;
        }
    }
    
    /**
     * Builds an entry from given values without touching the disk; base is handed to FileBase as
     * the path, and the entry is always typed as a file.
     */
    public LocalFileEntry(String base, String name, long size, long lastModified, long cachedLastModified)
    {
        super(base);
        setName(name);
        this.size = size;
        this.lastModified = lastModified;
        this.cachedLastModified = cachedLastModified;
        fileType = FileKind.FILE;
    }
    
    public LocalFileEntry(File file) {
        this(null, file, false);
    }
    
    public LocalFileEntry(File file, long lastModified)
    {
        this(null, file, false, lastModified);
    }

	@Override
	public boolean exists() {
		// Asks the disk on every call instead of using the state captured at construction.
		return new File(getFullPath()).exists();
	}

	@Override
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
