/*
 * Serves a single APK file over HTTP with NanoHTTPD. A request for the root path streams the file
 * at the configured path as a chunked download. Any other path, or a file that cannot be opened,
 * gets a small HTML not-found page.
 */
package com.pelvorix.android.pop.app.filetransfer.server;

import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ApkShareServer extends NanoHTTPD {

    /**
     * The file is opened again on each root request, so it is read from this path at request time
     * rather than at construction.
     */
    private String apkPath;

    public ApkShareServer(String apkPath, int port) {
        super(port);
        this.apkPath = apkPath;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Log.d("APK_SHARE", "OnRequest: " + session.getUri());
        if ("/".equals(session.getUri())) {
            return serveApk(session);
        }
        return serveNotFound(session, session.getUri());
    }

    public Response serveApk(IHTTPSession session) {
        try {
            FileInputStream fis = new FileInputStream(apkPath);
            // A chunked response is used, so no content length has to be worked out before the
            // stream is handed to NanoHTTPD.
            Response response = newChunkedResponse(Response.Status.OK, "application/vnd.android.package-archive", fis);
            response.addHeader("Content-Disposition", "attachment;filename=ES File Explorer.apk");
            return response;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When the file cannot be opened, the not-found page shows the file path rather than the
        // requested URI.
        return serveNotFound(session, apkPath);
    }

    public Response serveNotFound(IHTTPSession session, String url) {
        // The requested path is escaped before it is placed into the HTML page
        String str = "Sorry, Can't Found " + TextUtils.htmlEncode(String.valueOf(url)) + " !";
        // NanoHTTPD's single-string overload sends this page as text/html with status OK.
        return newFixedLengthResponse("<!DOCTYPE html><html><body>" + str + "</body></html>\n");
    }
}
