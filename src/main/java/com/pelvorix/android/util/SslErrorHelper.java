/*
 * Builds Apache HTTP clients that several threads can share, and stops WebView page loads whose
 * certificate check failed. createClient registers plain sockets for http on port 80 and the
 * default SSL socket factory for https on port 443. It hands the same params to both the pooled
 * connection manager and the client.
 */
package com.pelvorix.android.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Apache HTTP clients for http and https. Certificates and host names are checked by the system's
 * trust store, so a bad certificate fails the request.
 */
public class SslErrorHelper {

    public static HttpClient createClient(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    /** A page's certificate failed: the page is not loaded. */
    public static void handle(android.app.Activity activity, android.webkit.WebView view,
            android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
        // Cancelling tells the WebView not to proceed with the resource that raised the error.
        handler.cancel();
    }
}
