/*
 * Base Runnable for a download. The constructor opens a store table named after the URL's key, and
 * run holds a partial wake lock when the permission is granted while wrapping the subclass's
 * doDownload in TaskMonitor start and finish. It also builds the HttpURLConnection: it chooses the
 * redirect URL, a proxy, timeouts and headers, and for file downloads adds If-Match, Range and
 * If-Modified-Since from the stored ETag, the stored Last-Modified and bytesDownloaded, which
 * subclasses update between attempts. RetryDownload and HttpStatusException carry either a retry
 * with its wait or a final status code, and sneakyThrow lets checked exceptions from connection
 * setup leave without being declared.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.analysis.DebugConfig;
import app.analysis.HttpDateFormat;
import app.analysis.DnetLog;
import app.analysis.NetworkUtils;
import app.analysis.TaskMonitor;
import app.analysis.UrlUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

abstract class NetworkTaskImpl implements Runnable {
    protected final Context context;
    protected final DownloadRequest request;
    protected final KeyValueStore store;
    /**
     * Bytes already in the target, including any resumed prefix; it drives the Range header and is
     * updated by subclasses.
     */
    protected long bytesDownloaded;
    /**
     * Seeded from uptime and used only for the retry-delay jitter.
     */
    private final Random random;

    NetworkTaskImpl(Context context, DownloadRequest request) {
        random = new Random(SystemClock.uptimeMillis());
        bytesDownloaded = 0;
        this.context = context;
        this.request = request;
        String table = UrlUtils.toKey(this.request.url);
        this.store = new KeyValueStoreImpl(context, "download_table", table);
        store.openTable(table);
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED, "power" is Context.POWER_SERVICE, and level 1 is
     * PARTIAL_WAKE_LOCK, which keeps the CPU running. The finally block releases the lock and ends
     * monitoring even if doDownload throws.
     */
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        try {
            if (this.context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0) {
                wakeLock = ((PowerManager) this.context.getSystemService("power")).newWakeLock(1, "DXBNetwork_task_" + request.taskId);
                wakeLock.acquire();
            }
            TaskMonitor.start(request.taskId);
            doDownload();
        } finally {
            TaskMonitor.finish();
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Non-static so it can use the task's random for jitter; the optional delay string gives the
     * wait in seconds.
     */
    public class RetryDownload extends Throwable {
        private static final long serialVersionUID = 1L;
        private String mTime = null;

        public RetryDownload() {

        }

        public RetryDownload(String delay) {
            this.mTime = delay;
        }

        /**
         * Returns milliseconds. It is 3000 with no delay or an unparsable one, and 0 for a
         * negative value. Otherwise the seconds are clamped to 30–86400, 0–30 s of jitter is
         * added, and the sum is multiplied by 1000. Example: "10" clamps to 30, jitter 7 makes 37,
         * giving 37000 ms.
         */
        public int getRademRetryTime() {
            int delay = 3000;
            if (this.mTime != null) {
                try {
                    if (DebugConfig.VERBOSE) {
                        DnetLog.debug("Retry-After :" + mTime);
                    }
                    // parseInt throws before assigning, so a bad string keeps the 3000 default.
                    delay = Integer.parseInt(mTime);
                    if (delay < 0) {
                        delay = 0;
                    } else {
                        if (delay < 30) {
                            delay = 30;
                        } else if (delay > 86400) {
                            delay = 86400;
                        }

                        int jitter = random.nextInt(31);
                        // The largest result, (86400 + 30) * 1000, still fits in an int.
                        delay = (delay + jitter) * 1000;
                    }
                } catch (NumberFormatException e) {
                    if (DebugConfig.DEBUG) {
                        DnetLog.debug(e.getMessage(), e);
                    }
                }
            }

            return delay;
        }
    }

    /**
     * Static carrier of a final status code, which doDownload copies into request.status; getMsg
     * is null for the one-argument form.
     */
    public static class HttpStatusException extends Throwable {
        private static final long serialVersionUID = 1L;
        private int mStatusCode;
        private String mMsg;

        public HttpStatusException(int statusCode) {
            super("Http status exception-" + statusCode);
            this.mStatusCode = statusCode;
        }

        public HttpStatusException(int statusCode, String msg) {
            super("Http status exception-" + statusCode + " msg=" + msg);
            this.mStatusCode = statusCode;
            this.mMsg = msg;
        }

        public int getStatusCode() {
            return this.mStatusCode;
        }

        public String getMsg() {
            if (this.mMsg == null) {
                return null;
            }
            return this.mMsg;
        }
    }

    /**
     * A stored redirectUrl takes precedence over url, so attempts after a redirect go to the new
     * location.
     */
    protected HttpURLConnection openConnection(Context context, DownloadRequest request, boolean postRequest) {
        return configureConnection(createConnection(context, request.redirectUrl != null ? request.redirectUrl : request.url), request, postRequest);
    }

    private HttpURLConnection createConnection(Context context, String uriString) {
        try {
            URL url = new URL(uriString);
            // A URL with no host is rejected as malformed.
            if (TextUtils.isEmpty(url.getHost())) {
                throw new MalformedURLException("Malformed URL: " + uriString.toString());
            }
            HttpURLConnection conn;
            if (NetworkUtils.shouldUseProxy()) {
                String proxyHost = Proxy.getDefaultHost();
                int proxyPort = Proxy.getDefaultPort();
                // The proxy is used only when the platform reports both a default host and a port.
                if (proxyHost != null && proxyPort != -1) {
                    try {
                        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                        conn = (HttpURLConnection) url.openConnection(proxy);
                        return conn;
                    } catch (IllegalArgumentException e) {
                        if (DebugConfig.DEBUG) {
                            DnetLog.debug("Unexpected exception: ", e);
                        }
                    }
                }
            }

            // Reached when no proxy is wanted or the proxy address was invalid: a direct
            // connection.
            conn = (HttpURLConnection) url.openConnection();
            return conn;
        } catch (Throwable error) {
            // Checked exceptions, MalformedURLException included, reach the caller undeclared.
            throw sneakyThrow(error);
        }
    }

    private HttpURLConnection configureConnection(HttpURLConnection connection, DownloadRequest request, boolean postRequest) {
        try {
            // 20 s applies to connecting and to each read.
            int timeOut = 20000;
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            if (!TextUtils.isEmpty(request.userAgent)) {
                connection.setRequestProperty("User-Agent", request.userAgent);
            }
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "utf-8");
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");

            // Conditional and range headers apply only to file downloads, whose partial bytes can
            // be reused.
            if (request.targetFile != null) {
                String het = store.getString("het");
                long tln = store.getLong("tln", -1);

                if (!TextUtils.isEmpty(het)) {
                    // If the resource no longer matches the stored ETag, the server can answer
                    // 412, which DownloadTask treats as a cue to drop the file.
                    connection.setRequestProperty("If-Match", het);
                }
                if (bytesDownloaded > 0) {
                    connection.setRequestProperty("Range", "bytes=" + bytesDownloaded + "-");
                }
                // tln is the previous response's Last-Modified value; 0 or the default of -1 means
                // it was unknown, so no header is sent. A resume sends none either, since a
                // not-modified answer would carry no range.
                if (tln > 0 && bytesDownloaded <= 0) {
                    connection.setRequestProperty("If-Modified-Since", formatHttpDate(tln));
                }
            }

            if (request.requestHeaders != null) {
                for (Map.Entry<String, String> entry : request.requestHeaders.entrySet()) {
                    // addRequestProperty adds to any value already set, so caller headers join the
                    // defaults above rather than replace them.
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Only POST applies request.followRedirects; GET keeps the connection's default
            // redirect handling.
            if (postRequest) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setInstanceFollowRedirects(request.followRedirects);
            } else {
                connection.setRequestMethod("GET");
            }
            return connection;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    private String formatHttpDate(long timeStamp) {
        Date date = new Date(timeStamp);
        String result = HttpDateFormat.format(date);
        return result;
    }

    /**
     * Accepts paths under the download cache, external storage or data directory by string prefix,
     * and refuses null or empty ones. Only the first run of slashes is collapsed, so //x//y
     * becomes /x//y.
     */
    protected boolean isAllowedPath(String filePath) {
        boolean validPath = false;
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        filePath = filePath.replaceFirst("/+", "/");
        if (filePath.startsWith(Environment.getDownloadCacheDirectory().toString()) || filePath.startsWith(Environment.getExternalStorageDirectory().toString()) || filePath.startsWith(Environment.getDataDirectory().toString())) {
            validPath = true;
        }
        return validPath;
    }

    /**
     * Fills headerValues with those requested headers that have values, clearing it first so
     * nothing from an earlier response remains; names without values are left out.
     */
    protected void copyResponseHeaders(HttpURLConnection urlConnection, List<String> headerNames,
                                       Map<String, List<String>> headerValues) {
        List<String> values;
        headerValues.clear();

        // the connection may return no header fields at all
        Map<String, List<String>> headers = urlConnection.getHeaderFields();
        if (headers == null) {
            return;
        }

        for (String name : headerNames) {
            // Before API 11 a null name is skipped; from then on it is looked up like any other.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && name == null)
                continue;

            values = headers.get(name);
            // A missing ETag is filled from Custom-ETag but still stored under the name ETag.
            if ("ETag".equals(name) && (values == null || values.isEmpty())) {
                values = headers.get("Custom-ETag");
                if (DebugConfig.VERBOSE)
                    DnetLog.debug("null ETag, then get Custom-ETag");
            }
            if (values != null && !values.isEmpty()) {
                headerValues.put(name, values);
            }
        }
    }

    /**
     * Called by run inside the wake lock and monitoring; the subclass performs the whole download
     * here.
     */
    protected abstract void doDownload();

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable leaves as is; callers
        // write throw sneakyThrow(e) only to satisfy the compiler, since this never returns.
        throw (T) thrown;
    }
}
