/*
 * A FileBase whose path and full path are set by hand, either to a whole new path or to a new
 * parent that keeps the current name.
 */
package app.analysis;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;

import java.io.File;

/**
 * A file entry whose location is set directly: either a virtual folder path such as
 * "appfolder://" (setPath) or a local file re-parented under another folder path
 * (setParentPath), as the local page does when it resolves its current folder.
 */
public class VirtualFileEntry extends FileBase {

    public VirtualFileEntry() {
    }

    /**
     * An entry for a local file, filled from its metadata.
     */
    public VirtualFileEntry(File file) {
        super(file.getPath());
        this.name = file.getName();
        this.size = file.length();
        this.lastModified = file.lastModified();
        this.fileType = file.isDirectory() ? FileKind.FOLDER : FileKind.FILE;
    }

    /**
     * Points the entry at path (its full path too).
     */
    public void setPath(String path) {
        this.path = path;
        this.fullPath = path;
        // The old name is dropped because it belonged to the previous path.
        this.name = null;
    }

    /**
     * Moves the entry under parentPath, keeping its name.
     */
    public void setParentPath(String parentPath) {
        // Read before the path changes so the current name is kept; name "a.txt" with parent
        // "/sdcard" or "/sdcard/" gives "/sdcard/a.txt" either way.
        String entryName = getName();
        String full = parentPath.endsWith("/") ? parentPath + entryName : parentPath + "/" + entryName;
        this.path = full;
        this.fullPath = full;
    }
}
