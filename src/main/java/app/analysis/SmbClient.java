package app.analysis;

import java.net.MalformedURLException;
import java.util.LinkedHashSet;
import java.util.Set;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Checks an SMB address before it is saved as a server, and keeps the servers that passed.
 */
public class SmbClient {
    public static final int OK = 0;
    /** The server or share did not answer or does not exist. */
    public static final int NOT_FOUND = -1;
    /** The server refused the user name and password. */
    public static final int AUTH_FAILED = -2;

    private static final Set<String> servers = new LinkedHashSet<String>();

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
     * Notes a server that passed the check.
     */
    public static synchronized void registerServer(String url) {
        servers.add(url);
    }

    public static synchronized boolean isRegistered(String url) {
        return servers.contains(url);
    }
}
