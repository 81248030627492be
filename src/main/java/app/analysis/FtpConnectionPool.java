package app.analysis;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Logged-in FTP clients kept per server and login ("ftp://user:password@host:port/..."), so that
 * listings and lookups reuse one connection. A client handed to a transfer stream is not
 * returned: the stream ends its session when it is closed.
 */
public class FtpConnectionPool {
    private static FtpConnectionPool instance;

    private final Map<String, LinkedList<FtpClientSession>> idle = new HashMap<String, LinkedList<FtpClientSession>>();

    /** A client logged in to one server; a broken one is not used again. */
    public static class FtpClientSession extends FTPClient {
        public boolean broken;
        String key;
    }

    /** The server refused the user or password (reply 530). */
    public static class LoginRefusedException extends IOException {
        LoginRefusedException(String reply) {
            super(reply);
        }
    }

    public static synchronized FtpConnectionPool getInstance() {
        if (instance == null) {
            instance = new FtpConnectionPool();
        }
        return instance;
    }

    /** The path on the server: "ftp://host/a/b" gives "/a/b", the server itself "/". */
    public static String getRemotePath(String path) {
        int start = path.indexOf("://") + 3;
        int slash = path.indexOf('/', start);
        return slash < 0 ? "/" : path.substring(slash);
    }

    private static String getKey(String path) {
        return path.substring(0, path.indexOf('/', path.indexOf("://") + 3) < 0 ? path.length()
                : path.indexOf('/', path.indexOf("://") + 3));
    }

    /** A logged-in client for the path's server: an idle one, else a new connection. */
    public FtpClientSession acquire(String path) throws IOException {
        String key = getKey(path);
        synchronized (idle) {
            LinkedList<FtpClientSession> clients = idle.get(key);
            while (clients != null && !clients.isEmpty()) {
                FtpClientSession client = clients.removeFirst();
                try {
                    if (client.isConnected() && client.sendNoOp()) {
                        return client;
                    }
                } catch (IOException e) {
                    // the server closed it while it was idle
                }
                close(client);
            }
        }
        FtpClientSession client = new FtpClientSession();
        client.key = key;
        client.setControlEncoding("UTF-8");
        client.setConnectTimeout(30000);
        String host = PathUtils.getHost(path);
        int colon = host.lastIndexOf(':');
        if (colon < 0) {
            client.connect(host);
        } else {
            client.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        }
        String user = PathUtils.getUsername(path);
        String password = PathUtils.getPassword(path);
        if (user == null || user.length() == 0) {
            user = "anonymous";
            password = "anonymous@";
        }
        if (!client.login(user, password == null ? "" : password)) {
            String reply = client.getReplyString();
            close(client);
            if (client.getReplyCode() == FTPReply.NOT_LOGGED_IN) {
                throw new LoginRefusedException(reply);
            }
            throw new IOException(reply);
        }
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }

    /** Gives a client back for the next call; a broken one is closed instead. */
    public void release(FtpClientSession client) {
        if (client.broken || !client.isConnected()) {
            close(client);
            return;
        }
        synchronized (idle) {
            LinkedList<FtpClientSession> clients = idle.get(client.key);
            if (clients == null) {
                clients = new LinkedList<FtpClientSession>();
                idle.put(client.key, clients);
            }
            clients.add(client);
        }
    }

    private static void close(FTPClient client) {
        try {
            client.disconnect();
        } catch (IOException e) {
            // already gone
        }
    }

    /** Whether the path is a folder on its server (the server lets the client enter it). */
    public boolean isDirectory(String path) {
        FtpClientSession client = null;
        try {
            client = acquire(path);
            return client.changeWorkingDirectory(getRemotePath(path));
        } catch (IOException e) {
            if (client != null) {
                client.broken = true;
            }
            throw new FileSystemException(e);
        } finally {
            if (client != null) {
                release(client);
            }
        }
    }
}
