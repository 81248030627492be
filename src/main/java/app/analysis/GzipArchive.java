package app.analysis;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A single gzip-compressed file ("a.txt.gz"): one entry, the file without ".gz".
 */
public class GzipArchive extends Archive {

    public GzipArchive(String archivePath, String charset) {
        super(archivePath, charset);
    }

    @Override
    protected void readEntries() throws IOException {
        addEntry(PathUtils.getNameWithoutExtension(archivePath), false, -1, new File(archivePath).lastModified(), false);
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean checkPassword(String password) {
        return true;
    }

    @Override
    protected InputStream openEntry(ArchiveEntryFile entry) throws IOException {
        return new GZIPInputStream(new BufferedInputStream(new FileInputStream(archivePath)));
    }

    @Override
    public void close() {
        release();
    }
}
