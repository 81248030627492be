/*
 * Runs one download, either into a file that is appended to and resumed from its current length,
 * or into memory, and reports through the listener. doDownload calls performDownload in a loop: a
 * RetryDownload leads to a sleep and another attempt, up to three retries, while an
 * HttpStatusException ends the task with its code in request.status and a null onComplete. Inside
 * an attempt, methods pass small int codes: 1 means carry on or done, 7 retryable, 10 already
 * complete, 600 stopped, and other values end the task. State needed across attempts (retry count,
 * ETag, Last-Modified, content length, redirect count) lives in the inherited store, and stopping
 * is a priority of 2, read and written under the request's lock.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.analysis.DebugConfig;
import app.analysis.FileUtils;
import app.analysis.DnetLog;
import app.analysis.NetworkUtils;
import app.analysis.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class DownloadTask extends NetworkTaskImpl {

    /**
     * Receives the callbacks; on success onComplete comes from downloadBody, on failure from
     * doDownload.
     */
    private final DownloadListener listener;

    DownloadTask(Context context, DownloadRequest request, DownloadListener listener) {
        super(context, request);
        this.listener = listener;
    }

    // priority 2 marks the task as stopped
    public void stop() {
        // Locking on the request makes a stop from another thread visible to the transfer loop;
        // this is also called after success and failure, so later checks see the task as finished.
        synchronized (request) {
            request.priority = 2;
        }
    }

    private boolean isStopped() {
        synchronized (request) {
            return request.priority == 2;
        }
    }

    /**
     * Resets the retry counter for this run. A RetryDownload while the count is below 3 sleeps and
     * loops, so a run makes at most four attempts: counts 0, 1 and 2 each allow a retry and reach
     * 3, and the fourth failure falls through to status 497. Every other path leaves through the
     * return at the bottom.
     */
    @Override
    protected void doDownload() {
        store.setInt("nf", 0);
        while (true) {
            try {
                performDownload(request, listener);
            } catch (RetryDownload error) {
                // The default of 3 means a missing counter allows no retry.
                int retryTime = store.getInt("nf", 3);
                if (retryTime < 3) {
                    // Every RetryDownload in this class carries no delay, so the wait is the 3000
                    // ms default.
                    int interval = error.getRademRetryTime();
                    retryTime++;
                    store.setInt("nf", retryTime);

                    if (DebugConfig.DEBUG) {
                        DnetLog.debug("Retry Download " + (retryTime - 1) + " times", error);
                    }

                    try {
                        Thread.sleep(interval);
                        continue;
                    } catch (InterruptedException ignored) {
                        // An interrupted sleep still moves on to the next attempt.
                        continue;
                    }
                }

                // With the retries used up, 497 is reported as a failure with no data.
                request.status = 497;
                stop();
                listener.onComplete(context, request, null);
            } catch (HttpStatusException error) {
                if (DebugConfig.DEBUG)
                    DnetLog.debug("Download Failed " + error.getMsg(), error);

                request.status = error.getStatusCode();
                // 492 covers target-file problems and missing or overrun lengths; the partial file
                // is removed so no later run resumes from it.
                if (error.getStatusCode() == 492 && request.targetFile != null) {
                    request.targetFile.delete();
                }
                stop();
                listener.onComplete(context, request, null);
            }
            return;
        }
    }

    /**
     * One attempt: check stop and network, decide from the target file whether to connect, then
     * turn the resulting code into a normal return (1), a RetryDownload (7) or an
     * HttpStatusException carrying the code.
     */
    private void performDownload(DownloadRequest request, DownloadListener listener)
            throws RetryDownload, HttpStatusException {
        if (isStopped()) {
            request.status = 600;
            throw new HttpStatusException(request.status, " task stop");
        }

        if (DebugConfig.DEBUG) {
            DnetLog.debug("start download " + request.toString());
        }
        if (!NetworkUtils.isNetworkAllowed()) {
            // Lack of network is final for this run and is not retried.
            throw new HttpStatusException(195, "no allow network");
        }

        int status = checkResumable(request);
        // The file already holds totalBytes, so the task reports 200 without connecting.
        if (status == 10) {
            throw new HttpStatusException(200, "Download already finished");
        }

        if (status == 1) {
            HttpURLConnection conn = null;

            try {
                conn = openConnection(context, request, false);
                conn.connect();
                status = handleResponse(conn, request, listener);
            } catch (IOException error) {
                // Trouble with low-level sockets
                if (DebugConfig.DEBUG)
                    DnetLog.debug("HttpURLConnection connect failed", error);
                // Socket and I/O failures become retries, including a MalformedURLException
                // rethrown from createConnection.
                throw new RetryDownload();
            } catch (Throwable error) {
                if (DebugConfig.DEBUG)
                    DnetLog.debug("HttpURLConnection connect failed", error);
                // Any other failure, such as a RuntimeException from setting up the connection or
                // from a listener callback, ends the task with 491.
                status = 491;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

        }

        // Status 7 covers redirects, 503, changed ETags and dropped files; each one uses up a
        // retry and the 3 s wait.
        if (status != 1)
            if (status == 7) {
                // Network problems which can be retried later
                throw new RetryDownload();
            } else {
                throw new HttpStatusException(status, "target file error");
            }
    }

    /**
     * Maps the HTTP code to an internal status. 200 and 206 read the body, 503 retries, and
     * 301/302/303/307 go to handleRedirect. 416, or 412 while an ETag is stored, drops the file
     * and starts over. Anything else is final with 9: for example, 412 with no stored ETag, or
     * 304, ends in failDownload.
     */
    private int handleResponse(HttpURLConnection conn, DownloadRequest request,
                               DownloadListener listener) throws IOException {
        int responseCode = conn.getResponseCode();
        if (DebugConfig.DEBUG) {
            int retryTime = store.getInt("nf", 3);
            DnetLog.debug("received response for " + conn.getURL() + " statusCode=" + responseCode
                    + " retryTime="
                    + retryTime);
        }
        // getLastModified gives 0 when the header is absent, which configureConnection treats as
        // unknown.
        store.setLong("tln", conn.getLastModified());

        int status;
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
            status = downloadBody(conn, request, listener);
        } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            status = handleServiceUnavailable(conn);
        } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307) {
            status = handleRedirect(conn, request);
        } else if (responseCode != 416 && (responseCode != HttpURLConnection.HTTP_PRECON_FAILED || TextUtils.isEmpty(store.getString("het")))) {
            status = failDownload(responseCode);
        } else {
            status = deleteObsoleteFile(request);
        }
        return status;
    }

    /**
     * Clearing the ETag stops the next attempt from sending If-Match, and with the file gone
     * checkResumable starts again from 0; returning 7 makes that next attempt happen.
     */
    private int deleteObsoleteFile(DownloadRequest request) {
        if (request.targetFile != null) {
            boolean isDeleted = request.targetFile.delete();
            if (DebugConfig.VERBOSE)
                DnetLog.debug("Obsoleted file deleted, start a new file, removed:" + isDeleted);
        }

        store.setString("het", "");
        return 7;
    }

    /**
     * Checks the headers, opens the sink, streams the body and, on success, reports completion
     * itself; it returns 1 only after onComplete has been called.
     */
    private int downloadBody(HttpURLConnection conn, DownloadRequest request,
                             DownloadListener listener) {
        int status = readResponseHeaders(conn, request);
        if (status != 1)
            return status;

        // Headers are copied only when the caller asked for names and supplied a map to fill.
        if (request.headerNames != null && request.headerValues != null) {
            copyResponseHeaders(conn, request.headerNames, request.headerValues);
        }

        if (isStopped()) {
            status = 600;
            return status;
        }

        // bytesDownloaded here is the resume offset set by checkResumable, and 0 for a fresh or
        // in-memory download.
        listener.onStart(context, request, bytesDownloaded);

        OutputStream outs;
        if (request.targetFile != null) {
            try {
                // Append mode keeps the bytes already on disk, so a 206 body continues the file.
                outs = new FileOutputStream(request.targetFile, true);
            } catch (FileNotFoundException e) {
                if (DebugConfig.VERBOSE) {
                    e.printStackTrace();
                }
                status = 492;
                return status;
            }
        } else {
            // Without a target file the body is gathered in memory and handed to onComplete.
            outs = new ByteArrayOutputStream();
        }

        InputStream stream = null;
        String contentEncoding = conn.getContentEncoding();
        try {
            try {
                try {
                    stream = conn.getInputStream();
                } catch (IOException error) {
                    status = 7;
                    return status;
                }
                if (stream == null) {
                    status = 7;
                    return status;
                }

                // Content-Length counts encoded bytes while transferred counts decoded ones, so
                // clearing the stored length switches off that check for gzip or deflate bodies.
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    stream = new GZIPInputStream(stream);
                    store.setString("hcl", "");
                } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                    stream = new InflaterInputStream(stream);
                    store.setString("hcl", "");
                }
                status = transferStream(request, listener, stream, outs);
            } finally {
                FileUtils.closeQuietly(outs);
                FileUtils.closeQuietly((Closeable) stream);
            }
        } catch (IOException error) {
            // An IOException here can come from GZIPInputStream reading the gzip header; it is
            // treated as retryable.
            status = 7;
        }

        if (status == 1) {
            request.status = 200;
            stop();
            if (request.targetFile != null) {
                listener.onComplete(context, request, null);
            } else {
                // outs is a ByteArrayOutputStream exactly when targetFile is null, so the cast
                // holds.
                listener.onComplete(context, request, ((ByteArrayOutputStream) outs).toByteArray());
            }
            store.removeKey(UrlUtils.toKey(request.url));
        }

        return status;
    }

    /**
     * Copies chunks of up to 4096 bytes, adding each one to both this attempt's count and the
     * cumulative bytesDownloaded. Returns 1 at a verified end of stream, 7 on read or write
     * errors, 492 on size problems or a full disk, and 600 when stopped between chunks.
     */
    private int transferStream(DownloadRequest request, DownloadListener listener, InputStream stream,
                               OutputStream outs) {
        long transferred = 0;
        byte data[] = new byte[4096];

        do {
            // The overrun check runs before each read, so a chunk that passes totalBytes is
            // written first and caught on the next pass. Example: with totalBytes 10000, resumed
            // at 8000, a 4096-byte read brings the count to 12096; the next pass returns 492, and
            // doDownload then deletes the file.
            if (request.totalBytes > 0 && bytesDownloaded > request.totalBytes && request.targetFile != null) {
                if (DebugConfig.VERBOSE)
                    DnetLog.debug("File size exceeds");
                return 492;
            }

            int length;
            try {
                length = stream.read(data);
            } catch (IOException error) {
                return 7;
            }
            if (length == -1) {
                if (!verifyContentLength(request, transferred)) {
                    return 492;
                }

                // The final progress call reports totalBytes, not the count, so an in-memory
                // download with no size set reports 0.
                listener.onProgress(context, request, this.request.totalBytes);
                return 1;
            }

            transferred += length;
            bytesDownloaded += length;
            try {
                outs.write(data, 0, length);
                outs.flush();
            } catch (IOException error) {
                // A write error is final as a full disk only when the file's storage root has
                // fewer free bytes than the chunk; otherwise it is retried.
                if (this.request.targetFile != null && FileUtils.getAvailableBytes(findMountRoot(this.request.targetFile.getAbsolutePath())) < length) {
                    return 492;
                }

                return 7;
            }

            listener.onProgress(context, request, bytesDownloaded);
        } while (!isStopped());

        return 600;
    }

    /**
     * Makes two checks: this attempt's transferred bytes against the stored Content-Length, and
     * the cumulative bytesDownloaded against totalBytes. Example: resumed at 8000 with totalBytes
     * 10000, a 206 with Content-Length 2000 that delivers 2000 bytes passes both.
     */
    private boolean verifyContentLength(DownloadRequest request, long transferred) {
        String contentLength = store.getString("hcl");
        // parseLong throws for text that is not a number.
        boolean isContentLengthMismatch = (!TextUtils.isEmpty(contentLength) && transferred != Long.parseLong(contentLength)) || (request.totalBytes > 0 && request.totalBytes != bytesDownloaded);

        if (DebugConfig.VERBOSE) {
            DnetLog.debug("handle end of stream, excepted size:" + contentLength +
                    ", byte transferred this time:" + transferred + ", totalBytes:" +
                    request.totalBytes + ", bytesSoFar:" + bytesDownloaded + ", matches:" + !isContentLengthMismatch);
        }
        // In-memory downloads are accepted whatever the counts.
        return !isContentLengthMismatch || request.targetFile == null;
    }

    /**
     * Picks the download cache or external storage root by path prefix, for the free-space check;
     * any other path throws IllegalArgumentException.
     */
    private File findMountRoot(String path) {
        File root = Environment.getDownloadCacheDirectory();
        if (path.startsWith(root.getPath()))
            return root;

        root = Environment.getExternalStorageDirectory();
        if (path.startsWith(root.getPath()))
            return root;

        throw new IllegalArgumentException("Cannot determine filesystem root for " + path);
    }

    /**
     * Validates the ETag first, then records Content-Length and requires a length unless the body
     * is chunked.
     */
    private int readResponseHeaders(HttpURLConnection conn, DownloadRequest request) {
        if (DebugConfig.DEBUG)
            DnetLog.debug("readResponseHeaders");

        String contentDisposition = conn.getHeaderField("Content-Disposition") == null ? "" :
                conn.getHeaderField("Content-Disposition");
        String contentLocation = conn.getHeaderField("Content-Location") == null ? "" :
                conn.getHeaderField("Content-Location");
        String tranferEncoding;

        int retValue = checkETag(request, conn.getHeaderField("ETag") == null ? "" :
                conn.getHeaderField("ETag"));
        if (retValue != 1) {
            return retValue;
        }

        tranferEncoding = conn.getHeaderField("Transfer-Encoding");
        // With a Transfer-Encoding header the stored length is not replaced, so it keeps whatever
        // value it had.
        if (tranferEncoding == null) {
            store.setString("hcl", conn.getHeaderField("Content-Length") == null ? "" :
                    conn.getHeaderField("Content-Length"));
        } else {
            if (DebugConfig.VERBOSE) {
                DnetLog.debug("ignoring content-length because of xfer-encoding");
            }
        }

        if (DebugConfig.VERBOSE) {
            DnetLog.debug("Content-Disposition: " + contentDisposition);
            DnetLog.debug("Content-Length: " + store.getString("hcl"));
            DnetLog.debug("Content-Location: " + contentLocation);
            DnetLog.debug("Target File: " + request.targetFile);
            DnetLog.debug("ETag: " + store.getString("het"));
            DnetLog.debug("Transfer-Encoding: " + tranferEncoding);
        }

        // Example: no Content-Length with Transfer-Encoding chunked passes, while no
        // Content-Length and no Transfer-Encoding gives 492.
        boolean missingLength = (TextUtils.isEmpty(store.getString("hcl")) && (tranferEncoding == null || !tranferEncoding.equalsIgnoreCase("chunked")));
        if (missingLength)
            return 492;

        return 1;
    }

    private int handleRedirect(HttpURLConnection conn, DownloadRequest request) {
        int redirectionCount = store.getInt("rc", 5);
        // Once the stored count reaches 5, the redirect is refused with final status 8.
        if (redirectionCount >= 5) {
            return 8;
        }

        String location = conn.getHeaderField("Location");
        // A redirect without Location is simply retried against the current URL.
        if (location == null)
            return 7;
        if (DebugConfig.VERBOSE)
            DnetLog.debug("Location :" + location);
        try {
            URI uri = new URI(this.request.url);
            URI newUrl = uri.resolve(new URI(location));

            request.redirectUrl = newUrl.toString();
        } catch (URISyntaxException e) {
            if (DebugConfig.VERBOSE)
                DnetLog.warn("Couldn't resolve redirect URI " + location + " for " + this.request.url);

            request.redirectUrl = null;
            // An unparsable Location ends the task with 9.
            return 9;
        }

        redirectionCount++;
        store.setInt("rc", redirectionCount);
        return 7;
    }

    private int failDownload(int responseCode) {
        if (DebugConfig.DEBUG)
            DnetLog.debug("Download failed for other responses:" + responseCode);

        return 9;
    }

    /**
     * A 503 is retried after the fixed wait.
     */
    private int handleServiceUnavailable(HttpURLConnection conn) {
        if (DebugConfig.DEBUG)
            DnetLog.debug("Got HTTP response code 503");

        return 7;
    }

    /**
     * Returns 1 to connect, 10 when the file is already complete, or 492 when a file download
     * cannot proceed; in-memory downloads skip every file check. For files, totalBytes must be
     * above 0 and the path allowed. An empty file is deleted, a non-empty one sets the resume
     * offset, and a missing one gets its parent directories. Example: totalBytes 10000 with an
     * 8000-byte file gives bytesDownloaded 8000 and Range bytes=8000-, while a 10000-byte file
     * gives 10.
     */
    private int checkResumable(DownloadRequest request) {
        if (request.targetFile == null)
            return 1;

        if (request.totalBytes <= 0)
            return 492;
        if (!isAllowedPath(request.targetFile.getAbsolutePath()))
            return 492;

        // A retry after the file was dropped starts from 0 again.
        bytesDownloaded = 0;
        if (request.targetFile.exists()) {
            long fileLength = request.targetFile.length();
            if (fileLength == 0) {
                if (DebugConfig.VERBOSE)
                    DnetLog.debug("Obsoleted file deleted");
                request.targetFile.delete();
            } else {
                if (DebugConfig.VERBOSE)
                    DnetLog.debug("Download resumed from:" + fileLength);

                if (fileLength == this.request.totalBytes)
                    return 10;

                // A file longer than totalBytes is also resumed from its length, and
                // transferStream's first overrun check then rejects it with 492.
                bytesDownloaded = fileLength;
            }
        } else {
            File parentFile = request.targetFile.getParentFile();
            if (parentFile != null && !FileUtils.ensureDirectory(parentFile))
                return 492;
        }

        return 1;
    }

    /**
     * Always stores the new ETag, even an empty one. Only when the old and new values are both
     * non-empty and differ is the partial file deleted and 7 returned, to restart from 0. Example:
     * stored v1 and response v2 delete the file and keep v2, so the next attempt sends If-Match v2
     * with no Range.
     */
    private int checkETag(DownloadRequest request, String headerETag) {
        String previousETag = store.getString("het");
        store.setString("het", headerETag);

        if (!TextUtils.isEmpty(headerETag) && !TextUtils.isEmpty(previousETag)) {
            if (!previousETag.equals(headerETag)) {
                if (DebugConfig.DEBUG)
                    DnetLog.debug("header=" + headerETag);
                if (DebugConfig.VERBOSE)
                    DnetLog.debug("Service resouce has changed, download cannot be resumed");
                if (request.targetFile != null) {
                    request.targetFile.delete();
                }
                return 7;
            }
        }

        return 1;
    }

}
