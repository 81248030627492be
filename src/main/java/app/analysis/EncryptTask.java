/*
 * Stores the password for its subclasses and hands the file list to FileListTask; no encryption
 * happens here.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.List;

/**
 * Base of tasks that encrypt files with a password into ".eslock" files, the counterpart of
 * DecryptTask; subclasses write the cipher format in processFile.
 */
public abstract class EncryptTask extends FileListTask {

    /**
     * Kept as given, for subclasses to use on each file.
     */
    protected final String password;

    public EncryptTask(List<? extends FileSystemEntry> files, String password) {
        super(files);
        this.password = password;
    }
}
