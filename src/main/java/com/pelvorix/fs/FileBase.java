/*
 * Holds the shared state of a file-system entry: paths, name, kind, size, timestamps, sort key,
 * visibility, permission flags and a lazily created extras map. The name, kind and cached
 * modification time are filled on first read. Size and times start at -1. Subclasses supply real
 * values by overriding defaultFileType, the permission checks and the getters.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;

public class FileBase implements FileObject {
    protected String path;
    protected String fullPath;
    protected String name;
    protected FileKind fileType = FileKind.UNSET;
    protected long size = -1;
    protected long lastModified = -1;
    protected long cachedLastModified = -1;
    protected TypedMap extras = null;

    protected boolean hidden = false;
    protected String mimeType = null;

    /**
     * -2 is the initial value, and setName resets to it after a rename.
     */
    protected int sortKey = -2;
    protected boolean visible = true;
    private boolean readable = true;
    private boolean writable = true;
    private boolean deletable = true;

    public FileBase() {

    }

    public FileBase(String name) {
        this.path = name;
        this.fullPath = name;
    }

    public FileBase(String path, String fullPath) {
        this.path = path;
        this.fullPath = fullPath;
    }

    public FileBase(String path, String fullPath, FileKind fileType) {
        this(path, fullPath);
        this.fileType = fileType;
    }

    public FileBase(String path, FileKind fileType) {
        this(path);
        this.fileType = fileType;
    }

    @Override
    public String getName() {
        // Taken from the last component of fullPath and then forced to "", so the result is never
        // null.
        if (name == null) name = PathUtils.getFileName(fullPath);
        if (name == null) name = "";
        return name;
    }

    @Override
    public void setName(String name) {
        if (this.name == null && name == null) return;
        if (this.name != null && this.name.equals(name)) return;

        // Everything from the last occurrence of the old name onward is replaced. Example: path
        // "/a/b/old.txt" with name "old.txt" becomes "/a/b/new.txt". When no name was set yet,
        // only the field changes.
        if (this.name != null) {
            int length = this.path.lastIndexOf(this.name);
            this.path = this.path.substring(0, length) + name;
            length = this.fullPath.lastIndexOf(this.name);
            this.fullPath = this.fullPath.substring(0, length) + name;
        }

        this.name = name;
        this.sortKey = -2;
    }

    @Override
    public String getParentPath() {
        return PathUtils.getParentPath(path);
    }

    @Override
    public String getFullPath() {
        return fullPath;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public FileKind getFileType() {
        // UNSET is replaced on first read. The base defaultFileType returns the field itself, so
        // it stays UNSET unless a subclass overrides it.
        if (fileType == FileKind.UNSET)
            fileType = defaultFileType();
        return fileType;
    }

    @Override
    public boolean checkPermission(int mode) {
        // Mode 1 is read, 2 is write and 4 is delete. Any other value, including a combination
        // such as 3, returns false.
        switch (mode) {
            case 1:
                return this.canRead();
            case 2:
                return this.canWrite();
            case 4:
                return this.canDelete();
        }
        return false;
    }

    @Override
    public long getModified() {
        return getLastModified();
    }

    public long getCachedModified() {
        // The first read is kept even if the file later changes; a stored time of -1 is re-read on
        // each call.
        if (cachedLastModified == -1) {
            cachedLastModified = getLastModified();
        }
        return cachedLastModified;
    }

    @Override
    public String toString() {
        return getFullPath();
    }

    protected boolean canRead() {
        return readable;
    }

    protected boolean canWrite() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    protected boolean canDelete() {
        return deletable;
    }

    @Override
    public void setFileType(FileKind type) {
        this.fileType = type;
    }

    @Override
    public Object getExtra(String key) {
        return extras != null ? extras.get(key) : null;
    }

    @Override
    public Object putExtra(String key, Object value) {
        // The map is created only on the first put; getExtra returns null until then.
        if (extras == null) {
            extras = new TypedMap();
        }
        return extras.put(key, value);
    }

    protected FileKind defaultFileType() {
        return this.fileType;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public int getSortKey() {
        return sortKey;
    }

    @Override
    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        // Equality is by path against any FileSystemEntry, but hashCode is not overridden, so hashed
        // collections do not honour it.
        if (obj instanceof FileSystemEntry) {
            FileSystemEntry another = (FileSystemEntry) obj;
            // An entry with a null fullPath equals nothing but itself.
            return (fullPath != null) && PathUtils.isSamePath(this.fullPath, another.getFullPath());
        }
        return false;
    }

    @Override
    public boolean isDirectory() {
        // Goes through getFileType, so it may trigger defaultFileType.
        return getFileType().isDirectory();
    }
}
