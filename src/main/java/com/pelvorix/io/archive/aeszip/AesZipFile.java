/*
 * Wraps a zip4j ZipFile, keeping the password both here and in zip4j. Entry names may be given
 * with or without a leading "/". A password is requested from the callback only when an encrypted
 * entry is opened and none is set yet. zip4j's wrong-password error is turned into an IOException
 * with a fixed message that callers can match.
 */
package com.pelvorix.io.archive.aeszip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import app.analysis.ArchiveCallbacks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * A zip file read through zip4j: plain, ZipCrypto and AES entries, names decoded in the
 * archive's charset.
 */
public class AesZipFile {
    private final ZipFile zipFile;
    private String password;

    public AesZipFile(String path, String charset) {
        this.zipFile = new ZipFile(new File(path));
        // An unknown or unsupported charset name is ignored, leaving zip4j's default name
        // decoding.
        if (charset != null && Charset.isSupported(charset)) {
            this.zipFile.setCharset(Charset.forName(charset));
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        // Null clears the zip4j password rather than passing a null to toCharArray.
        this.zipFile.setPassword(password == null ? null : password.toCharArray());
    }

    public List<FileHeader> getFileHeaders() throws IOException {
        return zipFile.getFileHeaders();
    }

    public boolean isEncrypted() throws IOException {
        return zipFile.isEncrypted();
    }

    /**
     * The data of the entry at entryName ("/dir/a.txt" or "dir/a.txt"). An encrypted entry takes
     * the callback's password when none is set; a wrong one fails with "WRONG PASSWORD".
     */
    public InputStream openInputStream(String entryName, ArchiveCallbacks.PasswordCallback callback) throws IOException {
        // "/dir/a.txt" and "dir/a.txt" both look up the header "dir/a.txt".
        String name = entryName.startsWith("/") ? entryName.substring(1) : entryName;
        FileHeader header = zipFile.getFileHeader(name);
        if (header == null) {
            throw new IOException("No such entry: " + entryName);
        }
        if (header.isEncrypted() && password == null && callback != null) {
            // The password from the callback is stored, so later encrypted entries use it without
            // asking again.
            setPassword(callback.getPassword());
        }
        try {
            return zipFile.getInputStream(header);
        } catch (ZipException e) {
            if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
                throw new IOException("WRONG PASSWORD", e);
            }
            // Other zip4j errors are rethrown unchanged, since ZipException is itself an
            // IOException.
            throw e;
        }
    }

    public void close() throws IOException {
        zipFile.close();
    }
}
