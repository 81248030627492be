/*
 * Holds a fixed snapshot of one SMB2 entry. It is built either from a folder listing entry plus
 * that folder's path, or from the full information fetched for a known path, and both ways fill
 * the same fields.
 */
package app.analysis;

import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;

/**
 * What an SMB2 server tells of one entry: its name, its path inside the share ("dir\\a.txt"),
 * its attribute bits, size and last write time (ms).
 */
public class SmbFileInfo {
    private final String name;
    private final String path;
    private final long attributes;
    private final long size;
    private final long lastModified;

    /** An entry of a folder listing; dir is the folder's path inside the share. */
    SmbFileInfo(String dir, FileIdBothDirectoryInformation info) {
        name = info.getFileName();
        // Paths use the share's backslash separator, and a null or empty dir means the share root.
        // For example, dir "docs" with name "a.txt" gives "docs\a.txt", and dir "" gives "a.txt".
        path = dir == null || dir.isEmpty() ? name : dir + "\\" + name;
        attributes = info.getFileAttributes();
        // End of file is the entry's size in bytes.
        size = info.getEndOfFile();
        lastModified = info.getLastWriteTime().toEpochMillis();
    }

    /** The entry at path inside the share. */
    SmbFileInfo(String path, FileAllInformation info) {
        this.path = path;
        // With no backslash, lastIndexOf gives -1, so the whole path becomes the name;
        // "docs\a.txt" gives "a.txt".
        name = path.substring(path.lastIndexOf('\\') + 1);
        attributes = info.getBasicInformation().getFileAttributes();
        size = info.getStandardInformation().getEndOfFile();
        lastModified = info.getBasicInformation().getLastWriteTime().toEpochMillis();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getAttributes() {
        return attributes;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
