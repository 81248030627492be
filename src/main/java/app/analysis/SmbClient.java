package app.analysis;

import java.net.MalformedURLException;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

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
     * Connects to the address (smb://[domain;][user:password@]host[/share/]) and lists it. Runs
     * off the UI thread.
     */
    public static int checkServer(String url) {
        try {
            SmbFile file = new SmbFile(url.endsWith("/") ? url : url + "/");
            file.setConnectTimeout(10000);
            file.list();
            return OK;
        } catch (SmbAuthException e) {
            return AUTH_FAILED;
        } catch (SmbException e) {
            return NOT_FOUND;
        } catch (MalformedURLException e) {
            return NOT_FOUND;
        }
    }

    /**
     * Gives a server that passed the check its place in the server file cache.
     */
    public static void registerServer(String url) {
        if (ServerFileCache.getInstance().getServerId(url) == 0) {
            ServerFileCache.getInstance().addServer(url);
        }
    }
}
