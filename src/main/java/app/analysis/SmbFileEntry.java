/*
 * Represents a file or directory on an SMB share, with its kind taken either from a caller flag or
 * from the attribute bits of an SmbFileInfo. Renaming a directory that already had a name makes
 * its path and fullPath end in "/". isDirectory checks the live share rather than trusting the
 * stored kind alone.
 */
package app.analysis;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemException;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.protocol.commons.EnumWithValue;

import es.SmbFileSystem;

import java.util.EnumSet;

public class SmbFileEntry extends FileBase {
    protected boolean readable=true;
    protected boolean writable=true;

    public SmbFileEntry(String fullPath, boolean isFolder) {
        super(fullPath);
        if (isFolder) {
            fileType = FileKind.DIRECTORY;
        } else {
            fileType = FileKind.FILE;
        }
    }

    /**
     * Attribute bits are decoded into an EnumSet, and a directory name loses one trailing slash.
     * If reading the info throws, the error is printed and size and kind keep their inherited
     * values, but the name is still set.
     */
    public SmbFileEntry(SmbFileInfo fileInfo, String fullPath) {
        super(fullPath);
        String smbname = fileInfo.getName();

        try {
            long info = fileInfo.getAttributes();
            EnumSet<FileAttributes> o = EnumWithValue.EnumUtils.toEnumSet(info,FileAttributes.class);
            if(o.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY))
            {
                if(smbname.endsWith("/")) {
                    smbname = smbname.substring(0,smbname.length()-1);
                }
            }
            size = fileInfo.getSize();
            if( o.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)){
                fileType = FileKind.DIRECTORY;
            } else {
                fileType = FileKind.FILE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setName(smbname);
    }

    @Override
    public void setName(String name) {
        // The slash is appended only when a name existed before this call and the entry is a
        // directory. For example, renaming directory "/s/a" ends with both paths ending in "/".
        boolean changeNameType = this.name != null;
        super.setName(name);
        if(changeNameType && getFileType().isDirectory()) {
            if (!path.endsWith("/")){
                path = path+"/";
            }
            if (!fullPath.endsWith("/")) {
                fullPath = fullPath+"/";
            }
        }
    }

    /**
     * Only an entry marked DIRECTORY is checked against the share, so a folder removed since
     * listing reports false. Any connection or lookup error becomes a FileSystemException.
     */
    @Override
    public boolean isDirectory() throws FileSystemException {
        try {
            DiskShare connection = SmbFileSystem.getShare(fullPath);
            String path = SmbFileSystem.getRelativePath(fullPath);
            if( fileType == FileKind.DIRECTORY) {
                return connection.folderExists(path);
            } else  {
                return false;
            }
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    @Override
    protected boolean canRead() {
        return writable;
    }

    @Override
    protected boolean canWrite() {
        return readable;
    }

    @Override
    protected boolean canDelete() {
        return canWrite();
    }
}
