/*
 * Picks the Archive subclass for a path by its lower-cased extension, unless the caller forces the
 * 7zip engine, after checking that the path is an existing regular file.
 */
package app.analysis;

import com.pelvorix.io.archive.aeszip.AesZipArchive;
import com.pelvorix.io.archive.sevenzip.archive.SevenZipArchive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Opens an archive file with the engine for its kind: zip with the zip engine, a lone gzip file
 * as such, the rest (7z, tar ...) with the 7-Zip engine.
 */
public class ArchiveFactory {

    public static Archive open(String path, String charset, boolean readOnly) throws IOException {
        return openWithEngine(path, charset, readOnly, null);
    }

    /** engine names one of ArchiveEngines; null picks by the file's extension. */
    public static Archive openWithEngine(String path, String charset, boolean readOnly, String engine) throws IOException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        // Locale.US keeps the case folding fixed, so "A.ZIP" matches ".zip" whatever the device
        // locale.
        String name = path.toLowerCase(Locale.US);
        if (ArchiveEngines.SEVEN_ZIP.equals(engine)) {
            return new SevenZipArchive(path, charset, null);
        }
        if (name.endsWith(".zip")) {
            return new AesZipArchive(path, charset);
        }
        // Example: "notes.gz" opens as GzipArchive, while "notes.tar.gz" and "notes.7z" fall
        // through to SevenZipArchive.
        if (name.endsWith(".gz") && !name.endsWith(".tar.gz")) {
            return new GzipArchive(path, charset);
        }
        return new SevenZipArchive(path, charset, null);
    }
}
