/*
 * Adapts an FTP listing entry from Apache Commons Net to the FileBase model. Size, timestamp,
 * default kind and user read/write permissions come from the entry, but the directory check asks
 * the shared connection pool using the full path. A non-null file type marks the entry hidden and
 * becomes its MIME type.
 */
package app.analysis;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFileInfo extends FileBase {

    private FTPFile ftpFile;

    public FtpFileInfo(FTPFile ftpFile, String path, String fileType) {
        super(path);
        this.ftpFile = ftpFile;
        setName(ftpFile.getName());
        if (fileType != null) {
            hidden = true;
            mimeType = fileType;
        }
    }

    @Override
    public boolean isDirectory() {
        return FtpConnectionPool.getInstance().isDirectory(getFullPath());
    }

    @Override
    public long getSize() {
        return ftpFile.getSize();
    }

    @Override
    public long getLastModified() {
        // Entries without a parsed timestamp report 0 instead of failing.
        if(ftpFile.getTimestamp() == null){
            return 0;
        }
        return ftpFile.getTimestamp().getTimeInMillis();
    }

    @Override
    protected FileKind defaultFileType() {
        return ftpFile.isDirectory() ? FileKind.DIRECTORY : FileKind.FILE;
    }


    @Override
    protected boolean canRead() {
        return ftpFile.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION);
    }

    @Override
    protected boolean canWrite() {
        return ftpFile.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION);
    }

    @Override
    protected boolean canDelete() {
        return canWrite();
    }


}
