/*
 * Checks an SMB address by listing it through the shared file system manager, and maps the outcome
 * to OK, NOT_FOUND or AUTH_FAILED. A caller then registers each address that passed with the
 * server file cache, which adds it once.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemManager;

/**
 * Checks an SMB address before it is saved as a server, and registers the servers that passed
 * with the file cache.
 */
public class SmbClient {
    public static final int OK = 0;
    /** The server or share did not answer or does not exist. */
    public static final int NOT_FOUND = -1;
    /** The server refused the user name and password. */
    public static final int AUTH_FAILED = -2;

    /**
     * Connects to the address (smb://[domain;][user:password@]host[/share/]) and lists it, as the
     * SMB file system then reaches it (SMB1 or SMB2). Runs off the UI thread.
     */
    public static int checkServer(String url) {
        try {
            return FileSystemManager.getInstance().listFiles(url.endsWith("/") ? url : url + "/") != null ? OK : NOT_FOUND;
        } catch (RuntimeException e) {
            // Only runtime failures are caught, and any that is not an authentication failure
            // reads as NOT_FOUND.
            return FileSystemManager.isAuthFailure(e) ? AUTH_FAILED : NOT_FOUND;
        }
    }

    /**
     * Gives a server that passed the check its place in the server file cache.
     */
    public static void registerServer(String url) {
        // An id of 0 means the cache does not know the address yet, so a repeated call adds
        // nothing.
        if (ServerFileCache.getInstance().getServerId(url) == 0) {
            ServerFileCache.getInstance().addServer(url);
        }
    }
}
