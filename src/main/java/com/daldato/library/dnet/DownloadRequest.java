/*
 * Mutable description of one download and its outcome, shared by the caller and the task that runs
 * it. The task reads the URL, headers and size, and writes back the status, the redirect URL and
 * the copied response headers.
 */
package com.daldato.library.dnet;

import app.analysis.DebugConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DownloadRequest {

    /**
     * Outcome code set by the task, such as 200 on success or 497 when the retries run out.
     */
    public int status;
    public File targetFile;

    public int taskId;

    public String url;
    /**
     * When set, later connections go here instead of url.
     */
    public String redirectUrl;

    public String userAgent;

    public Map<String, String> requestHeaders;

    /**
     * Expected full size; a file download is refused with 492 unless this is above 0.
     */
    public long totalBytes;

    public boolean followRedirects;

    /**
     * Doubles as the stop flag: DownloadTask sets it to 2 under a lock on this object.
     */
    public int priority;

    // response headers copied from the connection
    public Map<String, List<String>> headerValues;
    // list of headers which should be copied to headerValues
    public List<String> headerNames;

    public DownloadRequest(String url) {
        this.priority = 1;
        this.followRedirects = true;
        this.url = url;
    }

    public DownloadRequest(String url, String destinationPath) {
        this.priority = 1;
        this.followRedirects = true;
        this.url = url;
        this.targetFile = new File(destinationPath);
    }

    @Override
    public String toString() {
        if (DebugConfig.VERBOSE) {
            return "Status=" + this.status + "\n" + "mUrl=" + this.url;
        } else {
            return super.toString();
        }
    }
}
