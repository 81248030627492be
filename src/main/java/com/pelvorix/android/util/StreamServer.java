/*
 * Runs one small HTTP server inside the app that gives out only files first registered through
 * share. getInstance starts the server on first use and again after it has stopped. share records
 * a path and builds its URL, and serve checks each request path against those records before
 * streaming the file.
 */
package com.pelvorix.android.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the local files handed to PathUtils.getStreamUrl over HTTP, so that a TV or a cast
 * device on the network can play them. It listens on a free port, started on first use; only
 * the files handed to it are served.
 */
public class StreamServer extends NanoHTTPD {
    private static StreamServer instance;
    /**
     * Synchronized because serve runs on NanoHTTPD's request threads while share runs on the
     * app's. Nothing removes entries, so a shared file stays reachable while this server lives.
     */
    private final Set<String> paths = Collections.synchronizedSet(new HashSet<String>());

    private StreamServer() {
        // Port 0 lets the system pick a free port, which getListeningPort then reports.
        super(0);
    }

    public static synchronized StreamServer getInstance() throws IOException {
        // A replacement server may listen on another port and starts with an empty paths set, so
        // URLs shared earlier stop working.
        if (instance == null || !instance.isAlive()) {
            instance = new StreamServer();
            instance.start(SOCKET_READ_TIMEOUT, false);
        }
        return instance;
    }

    /** The address at which the file at path is served, e.g. "http://192.168.0.2:40123/sdcard/a%20b.mp4". */
    public String share(String host, String path, boolean encode) {
        paths.add(path);
        // Only the URL is encoded; paths keeps the raw path, which is what serve compares the
        // request path against.
        return "http://" + host + ":" + getListeningPort() + (encode ? Uri.encode(path, "/") : path);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        File file = new File(path);
        // The request path must equal a shared path exactly and still name a regular file;
        // anything else, a directory included, gets 404.
        if (!paths.contains(path) || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            String mime = FileTypeUtils.getMimeType(file.getName());
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            // A file removed between the isFile check and the open ends up here as a 500 carrying
            // the exception message.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
