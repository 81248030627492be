/*
 * Treats http and https addresses as read-only files. getFile sends a HEAD and builds an entry
 * from the reply's size and time. openInputStream sends a GET and hands back its body. Only 2xx
 * replies count. Writing throws, and there are no folders to list.
 */
package com.pelvorix.fs.impl.http;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.PathFileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Files at http:// and https:// addresses, read only: an entry is what a HEAD request reports
 * (its size and time), a stream is the body of a GET. There are no folders to list.
 */
public class HttpFileSystem implements FileSystem {
    /**
     * Used for both connecting and reading, so a stalled server fails the call after 15 seconds
     * instead of blocking it.
     */
    private static final int TIMEOUT_MS = 15000;

    private static HttpURLConnection open(String path, String method) throws IOException {
        // A path that is not a valid URL throws MalformedURLException, an IOException, which
        // getFile and openInputStream each handle. The request itself is sent only when
        // getResponseCode is first called.
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    @Override
    public FileSystemEntry getFile(String path) {
        try {
            HttpURLConnection connection = open(path, "HEAD");
            try {
                // Integer division keeps only the class of the code: 204 / 100 is 2 and passes,
                // while 301 / 100 is 3 and reads as missing.
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                PathFileEntry entry = new PathFileEntry(path, true);
                // The size is -1 when the reply has no Content-Length, and the time is 0 when it
                // has no Last-Modified header.
                entry.setSize(connection.getContentLengthLong());
                entry.setLastModified(connection.getLastModified());
                return entry;
            } finally {
                // The connection is released whether or not the reply was accepted.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Network failures read as a missing file, so fileExists answers false for them.
            return null;
        }
    }

    @Override
    public InputStream openInputStream(String path) {
        try {
            HttpURLConnection connection = open(path, "GET");
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                connection.disconnect();
                // FileSystemException is unchecked, since methods here throw it without declaring
                // it, so it passes the IOException catch unwrapped.
                throw new FileSystemException("HTTP " + code + " for " + path);
            }
            // The connection stays open on success; closing the returned stream ends it.
            return connection.getInputStream();
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        throw new FileSystemException("Operation not supported for " + path);
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        throw new FileSystemException("Operation not supported for " + path);
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        return Collections.emptyList();
    }

    @Override
    public boolean isDirectory(String path) {
        return false;
    }

    @Override
    public boolean fileExists(String path) {
        // Every check sends a fresh HEAD request.
        return getFile(path) != null;
    }
}
