/*
 * Loads an AES zip archive's tree only while getRoot() is null, so calling it again keeps the tree
 * read earlier.
 */
package app.analysis;

import com.pelvorix.io.archive.aeszip.AesZipArchive;

import java.io.IOException;

/**
 * Readies an opened zip archive for reading its entries.
 */
public class ArchiveHelper {

    /** Reads the directory of the archive at archivePath into archive, once. */
    public static void prepare(String archivePath, AesZipArchive archive) throws IOException {
        if (archive.getRoot() == null) {
            archive.load();
        }
    }
}
