/*
 * Represents a network file built from a NetFileInfo. Name, size, last-modified time and the
 * default kind come from that info, while isDirectory asks CloudAuth about the path on every call.
 * Write and delete are allowed for plain files and for folders whose folder_type is 0 or 64.
 * setTitle and setSummary overwrite the inherited path and fullPath.
 */
package app.analysis;

import com.pelvorix.android.pop.netfs.NetFileInfo;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemException;

public class NetFileEntry extends FileBase {
    private NetFileInfo netInfo = null;

    public NetFileEntry(NetFileInfo fi) {
        super(fi.path);
        this.netInfo = fi;
        setName(fi.name);
    }

    @Override
    protected FileKind defaultFileType() {
        return this.netInfo.isDirectory ? FileKind.FOLDER : FileKind.FILE;
    }

    @Override
    public boolean isDirectory() {
        try {
            return CloudAuth.isDirectory(this.netInfo.path);
        } catch (Exception e) {
            // CloudAuth errors are wrapped in FileSystemException and thrown without a throws
            // clause.
            throw sneakyThrow(new FileSystemException(e));
        }
    }

    @Override
    public long getSize() {
        return this.netInfo.size;
    }

    @Override
    public long getLastModified() {
        return this.netInfo.lastModifiedTime;
    }

    public void setTitle(String title) {
        this.path = title;
    }

    @Override
    public FileKind getFileType() {
        // The kind is worked out once from the info's isDirectory flag and then cached in
        // fileType.
        if (this.fileType == FileKind.UNSET) {
            this.fileType = defaultFileType();
        }
        return this.fileType;
    }

    @Override
    protected boolean canWrite() {
        return canDelete();
    }

    @Override
    protected boolean canDelete() {
        return !this.netInfo.isDirectory || this.netInfo.folder_type == 0 || this.netInfo.folder_type == 64;
    }

    public void setSummary(String summary) {
        this.fullPath = summary;
    }

    @Override
    public long getModified() {
        // Both modified getters return 0, unlike getLastModified, which reports the info's time.
        return 0;
    }

    @Override
    public long getCachedModified() {
        return 0;
    }

    @Override
    protected boolean canRead() {
        return true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException
        // return type only lets callers write "throw".
        throw (T) thrown;
    }
}
