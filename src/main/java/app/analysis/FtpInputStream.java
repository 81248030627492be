/*
 * Wraps an FTP data stream in an 8192-byte buffer and ties the cleanup of the control connection
 * to close. After the stream closes, close completes the pending transfer command, logs out and
 * disconnects, in that order. If any of those steps throws an IOException and the client is a
 * pooled session, that session is flagged broken; errors from disconnect are ignored.
 */
package app.analysis;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FtpInputStream extends BufferedInputStream {

    public FTPClient client;

    public FtpInputStream(InputStream in, FTPClient client) {
        super(in, 8192);
        this.client = client;
    }

    @Override
    public void close() {
        boolean failed = false;
        try {
            super.close();
        } catch (IOException e) {
            failed = true;
            throw sneakyThrow(e);
        } finally {
            if (client != null) {
                try {
                    client.completePendingCommand();
                    client.logout();
                } catch (IOException e) {
                    failed = true;
                }
                if (failed && client instanceof FtpConnectionPool.FtpClientSession) {
                    ((FtpConnectionPool.FtpClientSession) client).broken = true;
                }

                try {
                    client.disconnect();
                } catch (IOException e) {
                }
            }
        }
    }

    // Lets close() rethrow the IOException without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
