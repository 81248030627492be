/*
 * Reads archives through commons-compress along two paths chosen by the ".7z" suffix. 7z files go
 * through a SevenZFile that is opened once with the current password and cached until the password
 * changes or close is called. Every other format is re-read from the start of the file each time,
 * through an optional whole-file decompressor and then an archive stream. The encryption and
 * password checks apply to 7z only; the other formats always report no encryption and accept any
 * password.
 */
package com.pelvorix.io.archive.sevenzip.archive;

import com.pelvorix.io.model.ArchiveEntryFile;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

import app.analysis.Archive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The 7-Zip engine, on commons-compress and xz in Java: 7z (with AES), and tar (plain, gzip,
 * bzip2, xz), cpio, ar and the other formats commons-compress reads.
 */
public class SevenZipArchive extends Archive {
    /** A 7z kept open for its entries with the current password, as AesZipArchive keeps its zip. */
    private SevenZFile sevenZ;

    public SevenZipArchive(String archivePath, String charset, String password) {
        super(archivePath, charset);
        this.password = password;
    }

    /**
     * Synchronized with close7z so that two threads do not both open a file or use one that is
     * being closed.
     */
    private synchronized SevenZFile opened7z() throws IOException {
        if (sevenZ == null) {
            sevenZ = open7z(password);
        }
        return sevenZ;
    }

    private synchronized void close7z() throws IOException {
        // The field is cleared before closing, so even if close throws, the next opened7z opens a
        // fresh file.
        SevenZFile file = sevenZ;
        sevenZ = null;
        if (file != null) {
            file.close();
        }
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
        try {
            // Dropping the cached file makes the next read reopen it with the new password.
            close7z();
        } catch (IOException e) {
            // reopened with the new password on the next read
        }
    }

    private boolean is7z() {
        // The check is on the name only, so a 7z file named otherwise takes the stream path.
        return archivePath.toLowerCase().endsWith(".7z");
    }

    private SevenZFile open7z(String password) throws IOException {
        SevenZFile.Builder builder = SevenZFile.builder().setFile(new File(archivePath));
        if (password != null) {
            builder.setPassword(password);
        }
        return builder.get();
    }

    private static boolean isEncrypted(SevenZArchiveEntry entry) {
        // Entries with no stream, such as folders and empty files, are never counted as encrypted.
        if (entry.hasStream() && entry.getContentMethods() != null) {
            for (SevenZMethodConfiguration method : entry.getContentMethods()) {
                if (method.getMethod() == SevenZMethod.AES256SHA256) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A stream of the archive's entries, through its compressor when it has one. */
    private ArchiveInputStream<?> openStream() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(archivePath));
        try {
            // Tries to detect a whole-file compressor such as gzip, bzip2 or xz; the
            // BufferedInputStream supplies the mark support that detection needs, and a stream
            // that is not compressed is left as it was.
            try {
                in = new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(in));
            } catch (org.apache.commons.compress.compressors.CompressorException e) {
                // not compressed as a whole
            }
            // A null encoding leaves commons-compress to use its default for entry names.
            String encoding = charset != null && Charset.isSupported(charset) ? charset : null;
            return new ArchiveStreamFactory(encoding).createArchiveInputStream(in);
        } catch (org.apache.commons.compress.archivers.ArchiveException e) {
            // The file is closed only for an unrecognised format; on success the returned stream
            // owns it.
            in.close();
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    protected void readEntries() throws IOException {
        if (is7z()) {
            // Uses the cached file, so listing the entries and opening them later share one opened
            // 7z.
            for (SevenZArchiveEntry entry : opened7z().getEntries()) {
                addEntry(entry.getName(), entry.isDirectory(), entry.getSize(),
                        entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : 0,
                        isEncrypted(entry));
            }
            return;
        }
        // Each call reads a new stream from the start of the file.
        ArchiveInputStream<?> in = openStream();
        try {
            ArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                addEntry(entry.getName(), entry.isDirectory(), entry.getSize(),
                        entry.getLastModifiedDate().getTime(), false);
            }
        } finally {
            in.close();
        }
    }

    /** A 7z whose directory or data is encrypted. */
    @Override
    public boolean isEncrypted() {
        if (!is7z()) {
            return false;
        }
        try {
            // Opened without a password: an archive whose entry list itself is encrypted fails to
            // open with PasswordRequiredException, which is reported below as true.
            SevenZFile file = open7z(null);
            try {
                for (SevenZArchiveEntry entry : file.getEntries()) {
                    if (isEncrypted(entry)) {
                        return true;
                    }
                }
            } finally {
                file.close();
            }
            return false;
        } catch (IOException e) {
            // Any other read error counts as not encrypted.
            return e instanceof org.apache.commons.compress.PasswordRequiredException;
        }
    }

    /** Reads the first encrypted entry to its end with password; a wrong one fails its check. */
    @Override
    public boolean checkPassword(String password) {
        if (!is7z()) {
            // Formats other than 7z carry no password here, so any password is accepted.
            return true;
        }
        try {
            // A fresh file rather than the cached one, so trying a password leaves the open
            // archive as it is.
            SevenZFile file = open7z(password);
            try {
                for (SevenZArchiveEntry entry : file.getEntries()) {
                    // Only the first encrypted entry is read, all the way to its end.
                    if (isEncrypted(entry)) {
                        InputStream in = file.getInputStream(entry);
                        byte[] buffer = new byte[8192];
                        while (in.read(buffer) > 0) {
                        }
                        return true;
                    }
                }
            } finally {
                file.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected InputStream openEntry(ArchiveEntryFile entry) throws IOException {
        // Drops the leading "/" of the entry path, so "/dir/a.txt" is matched as "dir/a.txt".
        String name = entry.getPath().substring(1);
        if (is7z()) {
            SevenZFile file = opened7z();
            for (SevenZArchiveEntry e : file.getEntries()) {
                // Backslashes in stored 7z names are read as "/" so they match the path form.
                if (name.equals(e.getName().replace('\\', '/'))) {
                    return file.getInputStream(e);
                }
            }
            throw new IOException("No such entry: " + name);
        }
        ArchiveInputStream<?> in = openStream();
        ArchiveEntry e;
        while ((e = in.getNextEntry()) != null) {
            // Tar-style names stored as "./dir/a" are compared as "dir/a".
            String entryName = e.getName().startsWith("./") ? e.getName().substring(2) : e.getName();
            if (name.equals(entryName)) {
                // The whole archive stream is returned, positioned at this entry, so the caller
                // reads only the entry's data and closing it closes the archive file.
                return in;
            }
        }
        in.close();
        throw new IOException("No such entry: " + name);
    }

    @Override
    public void close() throws IOException {
        // release is inherited and runs before the cached 7z is closed.
        release();
        close7z();
    }
}
