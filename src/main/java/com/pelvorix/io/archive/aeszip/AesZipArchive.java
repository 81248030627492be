/*
 * Adapts a zip4j-backed AesZipFile to the Archive interface. The zip is opened lazily by whichever
 * of readEntries, isEncrypted or openEntry runs first. A password set on the archive is forwarded
 * to the open zip so that later reads use it. checkPassword tries a password on a separate
 * instance, leaving the current one unchanged.
 */
package com.pelvorix.io.archive.aeszip;

import com.pelvorix.io.model.ArchiveEntryFile;

import net.lingala.zip4j.model.FileHeader;

import app.analysis.Archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * The zip engine (zip4j): reads zip files with plain, ZipCrypto or AES entries.
 */
public class AesZipArchive extends Archive {
    private AesZipFile zipFile;
    /**
     * Tracks whether open has run; close clears it, so the next read builds a fresh AesZipFile.
     */
    private boolean opened;

    public AesZipArchive(String archivePath, String charset) {
        super(archivePath, charset);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setCancelled(boolean cancelled) {
        // Writes the inherited stopped flag.
        this.stopped = cancelled;
    }

    public AesZipFile getZipFile() {
        return zipFile;
    }

    public void open() {
        // Carries over a password set before opening, so that setPassword and open can be called
        // in either order.
        zipFile = new AesZipFile(archivePath, charset);
        if (password != null) {
            zipFile.setPassword(password);
        }
        opened = true;
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
        if (zipFile != null) {
            zipFile.setPassword(password);
        }
    }

    @Override
    protected void readEntries() throws IOException {
        if (!opened) {
            open();
        }
        // Directory headers are listed as entries too, flagged by isDirectory.
        for (FileHeader header : zipFile.getFileHeaders()) {
            addEntry(header.getFileName(), header.isDirectory(), header.getUncompressedSize(),
                    header.getLastModifiedTimeEpoch(), header.isEncrypted());
        }
    }

    @Override
    public boolean isEncrypted() {
        try {
            if (!opened) {
                open();
            }
            return zipFile.isEncrypted();
        } catch (IOException e) {
            // An archive whose headers cannot be read is reported as not encrypted.
            return false;
        }
    }

    /** Reads the first encrypted entry to its end with password: a wrong one fails there. */
    @Override
    public boolean checkPassword(String password) {
        // A separate instance, so a wrong password under test never replaces the one the open
        // archive reads with.
        AesZipFile probe = new AesZipFile(archivePath, charset);
        probe.setPassword(password);
        try {
            for (FileHeader header : probe.getFileHeaders()) {
                // Only the first encrypted file entry is read; an archive with no encrypted file
                // entries yields true for any password.
                if (header.isEncrypted() && !header.isDirectory()) {
                    InputStream in = probe.openInputStream(header.getFileName(), null);
                    try {
                        byte[] buffer = new byte[8192];
                        while (in.read(buffer) > 0) {
                        }
                    } finally {
                        in.close();
                    }
                    return true;
                }
            }
            return true;
        } catch (IOException e) {
            // zip4j's ZipException is an IOException, so a wrong-password failure lands here as
            // false.
            return false;
        } finally {
            try {
                probe.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected InputStream openEntry(ArchiveEntryFile entry) throws IOException {
        if (!opened) {
            open();
        }
        // No callback is passed, so an encrypted entry relies on the password already set.
        return zipFile.openInputStream(entry.getPath(), null);
    }

    @Override
    public void close() throws IOException {
        if (zipFile != null) {
            zipFile.close();
        }
        opened = false;
    }
}
