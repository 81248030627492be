/*
 * Base of every archive: it fixes the archive path at construction and holds a password that
 * callers set with setPassword before entries are read, while subclasses supply close().
 */
package app.analysis;

import java.io.IOException;

/**
 * An opened archive file that entries are read from; the archive formats extend it.
 */
public abstract class ArchiveHandle {

    protected final String archivePath;
    protected String password;

    public ArchiveHandle(String archivePath) {
        this.archivePath = archivePath;
    }

    public String getArchivePath() {
        return archivePath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Releases the open archive.
     */
    public abstract void close() throws IOException;
}
