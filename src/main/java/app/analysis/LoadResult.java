package app.analysis;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * How a page's listing went: networkError when it failed for want of the network (no route, no
 * answer, unknown host).
 */
public class LoadResult {
    public final boolean networkError;

    /** error: what the listing threw, null when it went through. */
    public LoadResult(Exception error) {
        networkError = error instanceof SocketException || error instanceof SocketTimeoutException
                || error instanceof UnknownHostException;
    }
}
