/*
 * Keeps connection records in a static map keyed by "host:port" and matches file paths to them by
 * host and port.
 */
package com.pelvorix.android.pop.utils;

import android.net.Uri;

import com.pelvorix.fs.FileSystemEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The network connections the app holds, one for each host and port, and the files that belong
 * to one.
 */
public class ConnectionUtils {

    public static class ConnectionInfo {
        public String host;
        public boolean connected;
        public boolean connecting;
    }

    private static final Map<String, ConnectionInfo> connections = new HashMap<>();

    public static synchronized ConnectionInfo getConnection(String host, int port) {
        // The key is built as "host:port", e.g. "h:21"; null when no record has that key.
        return connections.get(host + ":" + port);
    }

    /** The file's path names the connection's host and the port. */
    public static boolean isConnectionFile(ConnectionInfo connection, FileSystemEntry file, int port) {
        Uri uri = Uri.parse(file.getFullPath());
        // The host is compared ignoring case; Uri.getPort gives -1 when the path names no port, so
        // such a path matches only port -1.
        return connection.host != null && connection.host.equalsIgnoreCase(uri.getHost()) && uri.getPort() == port;
    }
}
