/*
 * Maps webdav paths onto HTTP requests. Each call builds the URL with toUrl and runs the request
 * through execute, on a client cached per server and login. A handler reads the answer: STATUS for
 * writes, or a PROPFIND parser that turns each response element into a FileBase whose path comes
 * from the caller's path. Uploads collect in a temporary file and go out as one PUT on close.
 * Non-2xx answers raise through sardine's validating handlers, and I/O failures become
 * FileSystemException.
 */
package com.pelvorix.fs.impl.webdav;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.util.StreamUtils;

import de.ralrenor.sardine.impl.SardineException;
import de.ralrenor.sardine.impl.handler.ExistsResponseHandler;
import de.ralrenor.sardine.impl.handler.ValidatingResponseHandler;
import de.ralrenor.sardine.impl.io.ConsumingInputStream;
import de.ralrenor.sardine.impl.methods.HttpMove;
import de.ralrenor.sardine.impl.methods.HttpPropFind;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * WebDAV servers, "webdav://[user:password@]host[:port]/path" over http and "webdavs://..." over
 * https, through the sardine request methods over httpclient. The path's user and password answer
 * the server's login challenge.
 */
public class WebDavFileSystem implements FileSystem {
    /**
     * Namespace of WebDAV's own XML elements; lookups match on it, so any prefix the server picks
     * works.
     */
    private static final String DAV = "DAV:";

    /**
     * One entry per server and login, built on first use and guarded by synchronizing on the map.
     */
    private final Map<String, CloseableHttpClient> clients = new HashMap<String, CloseableHttpClient>();

    /** Answers the status code, after checking that it is 2xx. */
    private static final ValidatingResponseHandler<Integer> STATUS = new ValidatingResponseHandler<Integer>() {
        @Override
        public Integer handleResponse(HttpResponse response) throws IOException {
            // Consuming the body first lets the connection be reused even when validation then
            // throws.
            EntityUtils.consume(response.getEntity());
            validateResponse(response);
            return response.getStatusLine().getStatusCode();
        }
    };

    /**
     * TLS sockets from the platform's default factory, which checks the server's name. (The
     * client's own TLS factory needs members that Android's older org.apache.http lacks.)
     */
    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) {
            // An unconnected plain socket; TLS is layered on in connectSocket.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, timeout);
            // TLS is layered over the connected socket with the host name, which the handshake's
            // name check compares against the certificate.
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // The true argument closes the plain socket along with the TLS one.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // Handshaking here makes certificate and name failures fail the connection at once
            // instead of on the first read.
            tls.startHandshake();
            return tls;
        }
    };

    /** One client per server and login. */
    private CloseableHttpClient client(String path) {
        // The key is the server path, the user, ":" and the password; an absent user or password
        // joins as the text "null".
        String key = PathUtils.getServerPath(path) + PathUtils.getUsername(path) + ":" + PathUtils.getPassword(path);
        synchronized (clients) {
            CloseableHttpClient client = clients.get(key);
            if (client == null) {
                BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                String user = PathUtils.getUsername(path);
                // Without a user, the provider stays empty and no login is offered.
                if (user != null && user.length() > 0) {
                    String password = PathUtils.getPassword(path);
                    // AuthScope.ANY offers these credentials to any host and realm that challenges
                    // this client; a missing password becomes empty.
                    credentials.setCredentials(AuthScope.ANY,
                            new UsernamePasswordCredentials(user, password == null ? "" : password));
                }
                client = HttpClients.custom().setSSLSocketFactory(TLS).setDefaultCredentialsProvider(credentials).build();
                clients.put(key, client);
            }
            return client;
        }
    }

    /** The path on the server: "webdav://host/a/b" gives "/a/b", the server itself "/". */
    private static String getRemotePath(String path) {
        String plain = PathUtils.removeCredentials(path);
        // The index of the last character of the server part, so the cut keeps the leading slash;
        // a path no longer than that is the server root.
        int start = PathUtils.getServerPath(path).length() - 1;
        return plain.length() <= start ? "/" : plain.substring(start);
    }

    /** The http(s) URL of a path, its names encoded. */
    static String toUrl(String path) {
        try {
            // The multi-argument URI constructor quotes characters not allowed in a path, and
            // toASCIIString percent-encodes non-ASCII as UTF-8: "/a b" becomes "/a%20b".
            return new URI(PathUtils.isWebdavsPath(path) ? "https" : "http", PathUtils.getHost(path),
                    getRemotePath(path), null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new FileSystemException(e);
        }
    }

    private <T> T execute(String path, HttpRequestBase request, ResponseHandler<T> handler) {
        try {
            return client(path).execute(request, handler);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        // getElementsByTagNameNS searches every descendant, so the first matching element anywhere
        // under the response is taken, trimmed.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static String trimSlash(String path) {
        // Keeps a lone "/" and drops one trailing slash, so "/a/" and "/a" compare equal.
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * PROPFIND on the path: with depth "0" the entry itself, with "1" the folder's members (the
     * folder left out). Entries take their paths from the given path.
     */
    private List<FileSystemEntry> propFind(final String path, final String depth) {
        HttpPropFind request = new HttpPropFind(toUrl(path));
        request.setDepth(depth);
        // In the decoded form that URI.getPath gives hrefs, self spots the entry for the path
        // itself among the answers.
        final String self = trimSlash(getRemotePath(path));
        final String folder = path.endsWith("/") ? path : path + "/";
        return execute(path, request, new ValidatingResponseHandler<List<FileSystemEntry>>() {
            @Override
            public List<FileSystemEntry> handleResponse(HttpResponse response) throws IOException {
                validateResponse(response);
                NodeList responses;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    responses = factory.newDocumentBuilder().parse(response.getEntity().getContent())
                            .getElementsByTagNameNS(DAV, "response");
                } catch (Exception e) {
                    throw new IOException("Bad PROPFIND answer", e);
                }
                List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
                for (int i = 0; i < responses.getLength(); i++) {
                    Element item = (Element) responses.item(i);
                    // An href may be a full URL or a path; getPath gives the decoded path either
                    // way.
                    String href = trimSlash(URI.create(text(item, "href")).getPath());
                    boolean member = !href.equals(self);
                    // Skips whichever kind the depth does not want: a member under depth "0", or
                    // the path itself under any other depth.
                    if (member == "0".equals(depth)) {
                        continue;
                    }
                    String fullPath = member ? folder + PathUtils.getFileName(href) : path;
                    // A collection element, normally inside resourcetype, marks a folder.
                    boolean dir = item.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                    FileBase entry = new FileBase(fullPath, fullPath, dir ? FileKind.DIRECTORY : FileKind.FILE);
                    String length = text(item, "getcontentlength");
                    // A missing or empty length counts as 0, as it does for folders.
                    entry.setSize(length == null || length.isEmpty() ? 0 : Long.parseLong(length));
                    String lastModified = text(item, "getlastmodified");
                    // DateUtils parses the usual HTTP date formats and answers null otherwise,
                    // which gives 0.
                    Date modified = lastModified == null ? null : DateUtils.parseDate(lastModified);
                    entry.setLastModified(modified == null ? 0 : modified.getTime());
                    entries.add(entry);
                }
                return entries;
            }
        });
    }

    @Override
    public FileSystemEntry getFile(String path) {
        try {
            List<FileSystemEntry> found = propFind(path, "0");
            // Depth 0 yields at most the path's own entry.
            return found.isEmpty() ? null : found.get(0);
        } catch (SardineException e) {
            // A SardineException with status 404 means nothing is there; other failures pass on.
            if (e.getStatusCode() == 404) {
                return null;
            }
            throw e;
        }
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        for (FileSystemEntry entry : propFind(parentFile.getFullPath(), "1")) {
            if (filter == null || filter.accept(entry)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public boolean isDirectory(String path) {
        FileSystemEntry entry = getFile(path);
        return entry != null && entry.isDirectory();
    }

    @Override
    public boolean fileExists(String path) {
        HttpPropFind request = new HttpPropFind(toUrl(path));
        request.setDepth("0");
        // A depth-0 PROPFIND whose body is not parsed; sardine's handler turns the status into the
        // answer.
        return execute(path, request, new ExistsResponseHandler());
    }

    @Override
    public InputStream openInputStream(String filePath) {
        HttpGet get = new HttpGet(toUrl(filePath));
        try {
            HttpResponse response = client(filePath).execute(get);
            int status = response.getStatusLine().getStatusCode();
            // Only 200 is accepted; the body of any other answer is consumed first, so the
            // connection is freed.
            if (status != 200) {
                EntityUtils.consume(response.getEntity());
                throw new SardineException("Download failed", status, response.getStatusLine().getReasonPhrase());
            }
            return new ConsumingInputStream(response, get);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        return openOutputStream(path, options != null && Boolean.TRUE.equals(options.get("append")));
    }

    /** The bytes are kept in a temporary file and PUT when the stream is closed. */
    @Override
    public OutputStream openOutputStream(final String path, boolean append) {
        try {
            final File buffer = File.createTempFile("webdav", ".part");
            OutputStream out = new FileOutputStream(buffer);
            // Appending copies the current remote content in first, so the whole file is sent
            // again by PUT.
            if (append && fileExists(path)) {
                try (InputStream in = openInputStream(path)) {
                    StreamUtils.copy(in, out);
                }
            }
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // FilterOutputStream would pass this on one byte at a time; here the array
                    // goes to the file stream in one call.
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        // Closing the file stream first flushes every byte before the PUT reads
                        // the file.
                        super.close();
                        HttpPut put = new HttpPut(toUrl(path));
                        put.setEntity(new FileEntity(buffer));
                        // STATUS throws on a non-2xx answer; the temporary file is deleted whether
                        // or not the PUT worked.
                        execute(path, put, STATUS);
                    } finally {
                        buffer.delete();
                    }
                }
            };
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /** MKCOL; true also when the folder was there already. */
    @Override
    public boolean createDirectory(String path) {
        // A bare request whose only job is to name the MKCOL method.
        HttpRequestBase mkcol = new HttpRequestBase() {
            @Override
            public String getMethod() {
                return "MKCOL";
            }
        };
        mkcol.setURI(URI.create(toUrl(path)));
        try {
            execute(path, mkcol, STATUS);
            return true;
        } catch (SardineException e) {
            // A 405 answer counts as success only when a folder is really there; a file at the
            // path, or any other failure, passes on.
            if (e.getStatusCode() == 405 && isDirectory(path)) {
                return true;
            }
            throw e;
        }
    }

    @Override
    public boolean createFile(String path) {
        // Anything at the path, file or folder, gives false, and no PUT is sent.
        if (fileExists(path)) {
            return false;
        }
        HttpPut put = new HttpPut(toUrl(path));
        // An empty body creates a zero-length file.
        put.setEntity(new ByteArrayEntity(new byte[0]));
        execute(path, put, STATUS);
        return true;
    }

    /** DELETE removes a folder with all it holds. */
    @Override
    public boolean delete(String path) {
        // Answers true or throws; any non-2xx answer, 404 included, throws from STATUS.
        execute(path, new HttpDelete(toUrl(path)), STATUS);
        return true;
    }

    @Override
    public boolean rename(String fromPath, String toPath) {
        // MOVE with the destination's URL; the client, and so the login, comes from fromPath.
        execute(fromPath, new HttpMove(toUrl(fromPath), toUrl(toPath)), STATUS);
        return true;
    }
}
