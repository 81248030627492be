/*
 * A mutable holder filled by the code that queries a server. The constructor sets only fullPath,
 * and setFileType is the one setter, so every other field is assigned directly and stays zero or
 * false until then.
 */
package com.pelvorix.fs;

/**
 * The properties of one remote entry as its server reports them, for the properties view and
 * for streaming: kind, counts of a folder's children, size of a file, times and access.
 */
public class FileProperties {
    public String fullPath;
    public boolean directory;
    /** The server's own kind of entry (for SMB: file system, workgroup, server, share ...). */
    public int fileType;
    public String typeName;
    public int fileCount;
    public int folderCount;
    public long fileSize;
    public long lastModified;
    public long createTime;
    public boolean canRead;
    public boolean canWrite;
    public boolean hidden;

    public FileProperties(String path) {
        this.fullPath = path;
    }

    public void setFileType(int type) {
        this.fileType = type;
    }
}
