/*
 * Maps file-system calls onto the Graph drive API. Each call looks up the path's item in
 * ServerFileCache, gets a live access token from refreshAccessToken, sends HTTP requests and
 * writes what the JSON reply shows back into the cache. Tokens are kept per account in instance
 * maps. loadConfig fills them from Skydrv.cfg in the config directory, and saveConfig rewrites
 * that file after each sign-in or refresh, so setConfigDir has to run before any token work. A
 * path can be turned into a server item id only once its item is in the cache, so a folder is
 * usually listed before its children are read, written, renamed or shared. Uploads run on a worker
 * thread fed through a pipe from the returned output stream, as one PUT or, from 4 MB up, as a
 * chunked upload session that can resume; every request goes through ServerClient, which can send
 * it to the server named by KEY_SERVER_URL.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.netfs.INetFileSystem;
import com.pelvorix.android.pop.netfs.INetRefreshCallback;
import com.pelvorix.android.pop.netfs.NetFileInfo;
import com.pelvorix.android.pop.netfs.utils.FastPipedInputStream;
import com.pelvorix.android.pop.netfs.utils.HttpUtils;
import com.pelvorix.android.pop.netfs.utils.LargeInputStreamEntity;
import com.pelvorix.android.pop.netfs.utils.UploadOutputStream;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class OneDriveFileSystem implements INetFileSystem {
    /**
     * The setting that points the drive's servers (Graph and its sign-in) at another address:
     * scheme, host and port, as "http://127.0.0.1:8080"; the paths stay the ones the code names.
     */
    public static final String KEY_SERVER_URL = "onedrive_server_url";

    /**
     * Access tokens keyed by account name; code that touches the map synchronizes on the map
     * object, and loadConfig swaps in a whole new map.
     */
    private HashMap<String, String> accessTokens = new HashMap<String, String>();
    /**
     * Read only by getTokenType, which falls back to "Bearer" for any account without an entry.
     */
    private HashMap<String, String> tokenTypes = new HashMap<String, String>();
    /**
     * Refresh tokens keyed by account; several entry points read an empty map as the sign that the
     * config file has not been loaded yet.
     */
    private HashMap<String, String> refreshTokens = new HashMap<String, String>();
    /**
     * Expiry of each account's access token in epoch milliseconds. It is not written to the config
     * file, so after loadConfig the first refreshAccessToken for each account finds no expiry and
     * goes to the token endpoint.
     */
    private HashMap<String, Long> expiresAt = new HashMap<String, Long>();
    /**
     * Shared by every parseItem call, which sets the zone to UTC before each parse.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private String privateContent = null;
    private String lastError = null;
    /**
     * Directory that holds Skydrv.cfg; loadConfig and saveConfig both build their file path from
     * it, so it has to be set first.
     */
    private String configDir = null;

    /**
     * Keeps only the third argument; key and secret are ignored, and a non-String object fails the
     * cast with ClassCastException.
     */
    @Override
    public void setPrivateContent(String key, String secret, Object privateContent) {
        this.privateContent = (String)privateContent;
    }

    @Override
    public boolean isPagingSupported() {
        return true;
    }

    /**
     * Returns the stored error text whatever code is passed in.
     */
    @Override
    public String getLastErrorString(String httpCode) {
        return lastError;
    }

    @Override
    public void setConfigDir(String basePath, String name) {
        // Only the name becomes the config directory; basePath goes to
        // ServerFileCache.setBasePath.
        configDir = name;
        ServerFileCache.setBasePath(basePath);
    }

    /**
     * Lists one folder from the server, or one page of it when the parameters ask for paging, and
     * converts the cache entries to NetFileInfo keyed by full path; null means a null path, a
     * failed listing or an exception.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, NetFileInfo> listFiles(String account, String username, String path, boolean refresh, INetRefreshCallback callback, HashMap<String, Object> parameters) {
        if (path == null) {
            return null;
        }
        // Tokens are loaded lazily, on the first call that finds no refresh tokens in memory.
        if (refreshTokens.size() == 0) {
            loadConfig();
        }
        // Registers the account's cache server if it is not there yet, so the lookups and syncs
        // below have a server id.
        getDriveId(account);//make sure drive is exists.
        findCacheItem(account, path);
        try {
            // listChildren fetches the folder, syncs it into the cache and returns the entries
            // keyed by full path, as parseItem builds them.
            Map<String, ServerFileCache.CacheEntry> files = listChildren(account, username, path, parameters);
            if (files == null) {
                return null;
            }

            Map<String, NetFileInfo> fileInfos = new HashMap<String, NetFileInfo>();
            for (String name : files.keySet()) {
                ServerFileCache.CacheEntry entry = files.get(name);
                NetFileInfo info = toFileInfo(entry);
                if (info != null) {
                    fileInfos.put(name, info);
                    // When the cache entry carries url or extra values, they travel with the file
                    // info under the fixed extra keys.
                    if (entry.url != null) {
                        info.putExtra("intent_file_url", entry.url);
                    }
                    if (entry.extra != null) {
                        info.putExtra("web_file_url", entry.extra);
                    }
                    fileInfos.put(name, info);
                }
            }
            // An exception anywhere above, such as a cast error on the paging parameters, ends in
            // the null below.
            return fileInfos;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * The root always exists without a request. Other paths go through getFileInfo, so with
     * refresh false only the cache is consulted and an item that was never listed reads as
     * missing.
     */
    @Override
    public boolean exists(String account, String username, String path, boolean refresh) {
        if (path.equals("/")) {
            return true;
        }
        NetFileInfo info = getFileInfo(account, username, path, refresh);
        return info == null ? false : true;
    }

    /**
     * Creates an empty file or a single folder level. The root always counts as created, and an
     * exception or error reply gives false.
     */
    @Override
    public boolean createFile(String account, String username, String path, boolean folder) {
        if (path.equals("/")) {
            return true;
        }
        path = trimTrailingSlash(path);
        try {
            // A file is created by opening an upload of size 0 and closing it at once, which takes
            // the single-request upload path.
            if (!folder) {
                OutputStream out = getFileOutputStream(account, username, path, 0L, false);
                out.close();
                return true;
            } else {
                // A folder that is already known counts as created, so mkDirs can be repeated.
                if (exists(account, username, path, false)) {
                    return true;
                }
                int dirId = getDriveId(account);
                String parent = getParentPath(path);
                // The parent's cache record supplies the new entry's parentId, or 0 when the
                // parent is not cached.
                ServerFileCache.CacheEntry parentInfo = findCacheItem(account, parent);
                String token = refreshAccessToken(account, username);
                if (token == null) {
                    return false;
                }
                // The folder is posted to the parent's children collection; buildItemPath gives
                // /me/drive/root for "/" and /me/drive/items/{id} for a cached parent.
                String urlStr = "https://graph.microsoft.com/v1.0" + buildItemPath(account, parent) + "/children";
                HttpPost createFolder = new HttpPost(urlStr);
                createFolder.setHeader("Authorization", "bearer " + token);
                createFolder.setHeader("Content-Type", "application/json");
                String name = getFileName(path);
                JSONObject body = new JSONObject();
                body.put("name", name);
                body.put("folder", new JSONObject());
                String content = body.toString();
                createFolder.setEntity(new StringEntity(content, "UTF-8"));
                HttpResponse response = createHttpClient().execute(createFolder);
                Map<String, Object> result = parseResponse(response);
                if (result.containsKey("error")) {
                    return false;
                }
                // The server's item id becomes urlId, the key that every later call by item id
                // uses for this folder.
                String fodlerId = (String)result.get("id");
                ServerFileCache.CacheEntry entry = new ServerFileCache.CacheEntry();
                entry.serverId = dirId;
                entry.parentId = parentInfo == null ? 0 : parentInfo.id;
                entry.path = path;
                entry.isDir = 1;
                // mtime stays 0 until a refresh or a listing of the parent brings in the server
                // time.
                entry.mtime = 0;
                entry.urlId = fodlerId;
                ServerFileCache.getInstance().insertEntry(entry);
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Needs the item in the cache because the request addresses it by id; the cache entry is
     * removed only after the server reports no error.
     */
    @Override
    public boolean deleteFile(String account, String username, String path) {
        try {
            ServerFileCache.CacheEntry info = findCacheItem(account, path);
            if (info == null) {
                return false;
            }
            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/items/" + info.urlId;
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return false;
            }
            HttpDelete delRequest = new HttpDelete(urlStr);
            delRequest.setHeader("Authorization", "bearer " + token);
            // A successful DELETE has an empty body, which parseResponse turns into an empty map,
            // so the absence of an error key is the success test.
            HttpResponse response = createHttpClient().execute(delRequest);
            Map<String, Object> result = parseResponse(response);
            Object error = getMapValue(result, "error");
            if (error != null) {
                return false;
            }
            // Remove the entry from the cache.
            ServerFileCache.getInstance().deleteEntry(info.serverId, info, true);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Renames an item in place with a PATCH of its name property; only cached items can be
     * renamed.
     */
    @Override
    public boolean renameFile(String account, String username, String path, String newName) {
        try {
            ServerFileCache.CacheEntry info = findCacheItem(account, path);
            if (info == null) {
                return false;
            }
            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/items/" + info.urlId;
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return false;
            }
            // Only the last segment of newName is sent, so the item stays in its folder on the
            // server; for example "/docs/a.txt" renamed to "/docs/b.txt" sends the name "b.txt".
            String name = getFileName(newName);
            HttpEntityEnclosingRequestBase request = new PatchRequest(urlStr);
            request.setHeader("Authorization", "bearer " + token);
            request.setHeader("Content-Type", "application/json");
            JSONObject body = new JSONObject();
            body.put("name", name);
            String content = body.toString();
            request.setEntity(new StringEntity(content, "UTF-8"));
            HttpResponse response = createHttpClient().execute(request);
            Map<String, Object> result = parseResponse(response);
            Object error = getMapValue(result, "error");
            if (error != null) {
                return false;
            }

            // Update the cache
            ServerFileCache cache = ServerFileCache.getInstance();
            // The cache keeps the whole newName as the path, so callers pass a full path, not a
            // bare name.
            info.path = newName;
            cache.updateEntry(info);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Copy and move share transferItem; the flag picks the request and whether the cache is
     * updated.
     */
    @Override
    public boolean copyFile(String account, String username, String path, String newName) {
        return transferItem(account, username, path, newName, false);
    }

    @Override
    public boolean moveFile(String account, String username, String path, String newName) {
        return transferItem(account, username, path, newName, true);
    }

    /**
     * Without refresh, answers from the cache alone. With refresh, a cache miss lists the parent
     * folder once and looks again, and a cache hit reads the item again from the server by id and
     * overwrites its cache record.
     */
    @Override
    public NetFileInfo getFileInfo(String account, String username, String path, boolean refresh) {
        // The root has no cache record to describe, so it gives null even though exists treats it
        // as present.
        if (path.equals("/")) {
            return null;
        }
        try {
            ServerFileCache.CacheEntry info = findCacheItem(account, path);
            if (info == null) {
                if (refresh) {
                    String parent = getParentPath(path);
                    if (parent != null) {
                        // Listing the parent pulls every sibling into the cache as well, so later
                        // lookups in that folder are answered from the cache.
                        listChildren(account, username, parent, null);
                        info = findCacheItem(account, path);
                        if (info != null) {
                            return toFileInfo(info);
                        }
                    }
                    return null;
                } else {
                    return null;
                }
            } else if (!refresh) {
                return toFileInfo(info);
            }
            // A cached item with refresh set is read again from the server by its id.
            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/items/" + info.urlId;
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return null;
            }
            HttpGet listRequest = new HttpGet(urlStr);
            listRequest.setHeader("Authorization", "bearer " + token);
            HttpResponse response = createHttpClient().execute(listRequest);
            Map<String, Object> result = parseResponse(response);
            Object error = getMapValue(result, "error");
            if (error != null) {
                return null;
            }
            ServerFileCache.CacheEntry parent = findCacheItem(account, getParentPath(path));
            ServerFileCache.CacheEntry entry = parseItem(result, "");
            entry.serverId = info.serverId;
            // If the parent is not in the cache, parent.id throws and the catch below returns
            // null.
            entry.parentId = parent.id;
            entry.path = path;
            // Refreshed entries take isDir from the server's reply.
            entry.isDir = result.containsKey("folder") ? 1 : 0;
            // The fresh entry keeps the cached record's id and serverId, so updateEntry writes to
            // the same cache record instead of describing a new one.
            entry.id = info.id;
            // Update the cache
            ServerFileCache cache = ServerFileCache.getInstance();
            cache.updateEntry(entry);
            return toFileInfo(entry);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Answers from the cache only; an unknown path gives 0, the same as an empty file.
     */
    @Override
    public long getFileLength(String account, String username, String path) {
        NetFileInfo entry = getFileInfo(account, username, path, false);
        return entry == null ? 0 : entry.size;
    }

    /**
     * Streams a file's content, from byte seek onward when seek is not zero; null covers folders,
     * uncached items, a missing token, a non-2xx status and exceptions.
     */
    @Override
    public InputStream getFileInputStream(String account, String username, String path, long seek) {
        if (refreshTokens.size() == 0) {
            loadConfig();
        }
        try {
            ServerFileCache.CacheEntry info = findCacheItem(account, path);
            // Folders and items with no server id cannot be downloaded.
            if (info == null || info.isDir != 0 || info.urlId == null) {
                return null;
            }

            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/items/" + info.urlId + "/content";
            HttpGet get = new HttpGet(urlStr);
            // A nonzero seek asks for the tail from that byte; seek 1000 sends "Range:
            // bytes=1000-", and the partial-content status it brings still passes the 2xx check
            // below.
            if (seek != 0) {
                get.addHeader("Range", "bytes=" + seek + "-");
            }
            HttpClient httpClient = createHttpClient();
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return null;
            }
            get.setHeader("Authorization", "bearer " + token);
            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() < 200 ||
                    response.getStatusLine().getStatusCode() >= 300) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Closing the stream aborts the request first, so a caller can stop partway
                // without reading the rest of the body.
                return new BufferedInputStream(entity.getContent()) {
                    public void close() throws IOException {
                        try {
                            get.abort();
                        } catch (Exception ex) {
                            ;
                        }
                        super.close();
                    }
                };
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns at once with a stream whose bytes go through a pipe to a worker thread that does the
     * upload. The upload's success is reported to the stream through setResult. size must be the
     * exact number of bytes that will be written, since both upload paths declare it to the
     * server.
     */
    @Override
    public OutputStream getFileOutputStream(String account, String username, String path, long size, boolean append) {
        try {
            path = trimTrailingSlash(path);
            String parent = getParentPath(path);
            // The parent has to be the root or already cached, because the upload URL is built
            // from its item path.
            String url = buildItemPath(account, parent);
            if (url == null) {
                return null;
            }

            // One token is fetched up front; the single PUT uses it, while the chunked path
            // fetches a token again for every chunk attempt.
            final String token = refreshAccessToken(account, username);
            if (token == null) {
                return null;
            }

            UploadOutputStream out = new UploadOutputStream();
            final FastPipedInputStream pipe = new FastPipedInputStream();
            try {
                pipe.connect(out);
            } catch (IOException e) {
                return null;
            }

            // Files of 4 MB and more are uploaded through an upload session.
            boolean usingSession = size >= 4194304L;
            // URLEncoder turns spaces into "+", which becomes "%20", and each "%25" (an encoded
            // literal percent sign) is encoded again as "%2525"; for example "a b%.txt" becomes
            // "a%20b%2525.txt".
            final String uploadURL = !usingSession ?
                    "https://graph.microsoft.com/v1.0" + url + ":/" + URLEncoder.encode(getFileName(path)).replace("%25", "%2525").replace("+", "%20") + ":/content":
                    createUploadSession(url, token, URLEncoder.encode(getFileName(path)).replace("%25", "%2525").replace("+", "%20"));
            final String finalParent = parent;
            final String finalPath = path;
            final long finalSize = size;
            final String finalAccount = account;
            final String finalUsername = username;
            // The final copies let the anonymous thread capture the values.
            final boolean finalUsingSession = usingSession;
            Thread uploadThread = new Thread() {
                public void run() {
                    boolean ret;

                    try {
                        if (!finalUsingSession) {
                            // The small path sends the whole pipe as one request body and records
                            // the new item in the cache.
                            ret = uploadSmallFile(uploadURL, pipe, finalSize, token, finalAccount, finalParent, finalPath);
                        } else {
                            // The session path reads the pipe in chunks and can resume after
                            // failures.
                            ret = uploadInChunks(uploadURL, pipe, finalSize, finalAccount, finalUsername);
                        }
                        // The pipe is closed only after the upload has decided, so the writing
                        // side is never left without a reader while the request is still running.
                        out.setResult(ret);
                        pipe.close();
                    } catch (Exception e) {
                        // Any exception in the worker reports failure to the stream instead of
                        // ending the thread silently.
                        out.setResult(false);
                    }
                }
            };

            // The thread and pipe are handed to the stream before the thread starts, so the stream
            // holds them before the first byte is written.
            out.setTask(uploadThread, pipe);
            uploadThread.start();
            return out;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Sends the whole file as one PUT whose body streams from the pipe, then replaces any cache
     * record at path with the item the server returned; false means the reply carried an error.
     */
    private boolean uploadSmallFile(String uploadURL, InputStream in, long size, String token, String server, String parent, String path) throws IOException {
        HttpPut put = new HttpPut(uploadURL);
        put.setHeader("Authorization", "bearer " + token);
        // The declared length must match what the writer sends, because the entity reads exactly
        // size bytes from the pipe.
        put.setEntity(new LargeInputStreamEntity(in, size));
        HttpResponse response = createHttpClient().execute(put);
        Map<String, Object> result = parseResponse(response);
        if (result != null && !result.containsKey("error")) {
            ServerFileCache.CacheEntry parentInfo = findCacheItem(server, parent);
            ServerFileCache.CacheEntry entry = new ServerFileCache.CacheEntry();
            entry.serverId = parentInfo.serverId;
            entry.parentId = parentInfo.id;
            entry.path = path;
            entry.isDir = 0;
            // json-simple gives Long for integers; any other form is parsed from its text, and a
            // failure leaves size as it was.
            if (result.containsKey("size")) {
                try {
                    Object value = result.get("size");
                    if (value instanceof Long) {
                        entry.size = ((Long)value).longValue();
                    } else {
                        String v = "" + value;
                        entry.size = Long.parseLong(v);
                    }
                } catch (Exception ex) {
                }
            }
            entry.urlId = (String)result.get("id");
            // If there is an existing cache item, delete it first.
            ServerFileCache.getInstance().removeEntryByPath(entry.serverId, path);
            // The parent's record supplies both serverId and parentId, so an uncached parent
            // throws here and the worker reports failure.
            ServerFileCache.getInstance().insertEntry(entry);
            return true;
        }
        return false;
    }

    /**
     * Opens an upload session for an already encoded name under the parent's item path and returns
     * its uploadUrl, or null when the reply has none.
     */
    private String createUploadSession(String url, String token, String fileName) throws IOException {
        String createUrl = "https://graph.microsoft.com/v1.0" + url + ":/" + fileName + ":/createUploadSession";
        HttpPost post = new HttpPost(createUrl);
        post.setHeader("Authorization", "bearer " + token);
        post.setHeader("Content-Type", "application/json");
        HttpResponse response = createHttpClient().execute(post);
        Map<String, Object> result = parseResponse(response);
        String sessionUrl = null;
        if (result.containsKey("uploadUrl")) {
            sessionUrl = (String)result.get("uploadUrl");
        }
        return sessionUrl;
    }

    /**
     * Reads the pipe one chunk at a time into a single reused buffer and PUTs each chunk to the
     * session URL with its byte range. When a PUT fails, it waits with growing delays, asks the
     * server how much it holds and resumes from there. true means the server reported the file
     * complete or every chunk was accepted.
     */
    private boolean uploadInChunks(String sessionUrl, InputStream in, long size, String account, String user) throws IOException {
        long chunkStart = 0;
        // The chunk size is chosen from free heap, since the whole chunk is held in memory.
        int chunkSize = getChunkSize();
        byte[] buffer = new byte[chunkSize];
        do {
            long diff = size - chunkStart;
            // The last chunk is shorter: a 25 MB file in 10 MB chunks goes as 10, 10 and 5 MB.
            int bytesToRead = diff > chunkSize ? chunkSize : (int)diff;
            int bytesRead = 0;
            // Read enough data.
            while (bytesRead < bytesToRead) {
                int count = in.read(buffer, bytesRead, bytesToRead - bytesRead);
                // An early end of stream means the writer sent less than the declared size, which
                // the server could never complete.
                if (count == -1) {
                    return false;
                }
                bytesRead += count;
            }
            // retryCount and retryDelay are not reset while a chunk is retried, so all attempts
            // for one chunk share six tries, and the waits run 4, 8, 16, 32 and 64 seconds.
            int retryCount = 0;
            // writeOffset is how much of this chunk the server already holds; it starts at 0 and
            // moves only after a size query.
            int writeOffset = 0;
            int retryDelay = 2000;
            // The label lets a query that finds the whole chunk stored leave both loops and move
            // to the next chunk.
            uploadChunk:
            while (retryCount < 6) {
                // A fresh token check on every attempt keeps long uploads going after the first
                // token has expired.
                String token = refreshAccessToken(account, user);
                if (token == null) {
                    return false;
                }
                // Only the part of the chunk from writeOffset on is sent, so after a partial store
                // only the missing tail goes again.
                int result = putChunk(sessionUrl, token, chunkStart + writeOffset, bytesRead - writeOffset, size, buffer, writeOffset);
                if (result == 0) {
                    // Finished uploading.
                    return true;
                } else if (result == 1) {
                    // Chunk accepted, continue with the next one.
                    break;
                } else if (result == 2) {
                    // Error response. Do not retry.
                    return false;
                }
                // Error, refresh and retry.
                for (retryCount++, retryDelay *= 2; retryCount < 6; retryCount++, retryDelay *= 2) {
                    try {
                        Thread.sleep(retryDelay);
                    } catch (Exception ex) {
                    }
                    token = refreshAccessToken(account, user);
                    if (token == null) {
                        return false;
                    }
                    try {
                        // The server's own count decides where to resume, so bytes it already
                        // stored are not sent twice.
                        long lastUpload = queryUploadedSize(sessionUrl, token, size);
                        if (lastUpload == size) {
                            // Uploading is finished after all.
                            return true;
                        } else if (lastUpload == -1) {
                            // Encounter unrecoverable error.
                            return false;
                        } else if (lastUpload == chunkStart + bytesRead) {
                            // Ready for continue uploading.
                            break uploadChunk;
                        } else if (lastUpload >= chunkStart && lastUpload < chunkStart + bytesRead) {
                            // The server holds part of this chunk: chunkStart 10485760, bytesRead
                            // 10485760 and lastUpload 15728640 give writeOffset 5242880, and the
                            // outer loop then sends the remaining 5 MB.
                            writeOffset = (int)(lastUpload - chunkStart);
                            break;
                        } else {
                            // A reported size outside this chunk cannot be matched to the buffer,
                            // so the upload ends.
                            return false;
                        }
                    } catch (Exception ex) {
                        // A failed query uses up one retry and waits again.
                        ex.printStackTrace();
                    }
                }
                // True only when the retries ran out without a usable answer; the partial-chunk
                // break leaves retryCount below six.
                if (retryCount >= 6) {
                    AppLog.logError("OneDriveFileSystem", "get uploaded size failed, upload failed");
                    return false;
                }
            }
            // The offset moves by the whole chunk, whatever writeOffset was, because the chunk is
            // now fully stored.
            chunkStart += bytesRead;
        } while (chunkStart < size);
        return true;
    }

    /**
     * Return codes for uploadInChunks: 0 means 200 or 201, the file is complete; 1 means 202, the
     * chunk was accepted and more is expected; 2 is any other status below 500, including
     * redirects, and is not retried; 3 is a server error or a failed request, which is retried.
     */
    private int putChunk(String sessionUrl, String token, long chunkStart, int chunkSize, long size, byte[] buffer, int offset) {
        try {
            HttpPut put = new HttpPut(sessionUrl);
            // The range is inclusive: 10485760 bytes from 0 of a 26214400-byte file read "bytes
            // 0-10485759/26214400".
            put.setHeader("Content-Range", "bytes " + chunkStart + "-" + (chunkStart + chunkSize - 1) + "/" + size);
            // Only the slice from offset through offset plus chunkSize is sent, so a resumed chunk
            // skips the part the server already holds.
            ByteArrayInputStream bin = new ByteArrayInputStream(buffer, offset, chunkSize);
            put.setEntity(new LargeInputStreamEntity(bin, chunkSize));
            HttpResponse putResponse = createHttpClient().execute(put);
            int status = putResponse.getStatusLine().getStatusCode();
            if (status == 200 || status == 201) {
                return 0;
            } else if (status == 202) {
                return 1;
            } else if (status < 500) {
                // Unretryable error.
                return 2;
            }
            // Retryable error.
            return 3;
        } catch (Exception ex) {
            return 3;
        }
    }

    /**
     * Asks the session how many bytes it holds with an empty PUT. It returns size when the file is
     * complete, the start of the first missing range on 308, -1 on 308 without the range header,
     * and 0 for any other status.
     */
    private long queryUploadedSize(String sessionUrl, String token, long size) throws IOException {
        HttpPut put = new HttpPut(sessionUrl);
        put.setHeader("Content-Range", "bytes */" + size);
        put.setEntity(new StringEntity("", "UTF-8"));
        HttpResponse response = createHttpClient().execute(put);
        int status = response.getStatusLine().getStatusCode();
        long ret = 0;
        // A 0 from any other status matches only the first chunk in uploadInChunks, where it
        // restarts from offset 0; for later chunks it ends the upload.
        if (status == 200 || status == 201) {
            ret = size;
        } else if (status == 308) {
            // Only the first header value is read; later ranges are ignored.
            Header[] headers = response.getHeaders("nextExpectedRanges");
            if (headers == null || headers.length == 0) {
                ret = -1;
            } else {
                // The value is something like "xxxxx-yyyyy", the first missing byte; uploaded size is xxxxx;
                String content = headers[0].getValue();
                int start = content.indexOf('-');
                // Only the first range is read. For example, "5242880-" gives 5242880 bytes
                // received.
                ret = Long.parseLong(content.substring(0, start).trim());
            }
        }
        return ret;
    }

    /**
     * Sizes the chunk buffer from free heap in whole megabytes: 20 or more gives 10 MB, 10 to 19
     * gives 5 MB, 1 or less gives 512 KB, and 2 to 9 gives half the free megabytes rounded down,
     * so 7 free gives 3 MB.
     */
    private int getChunkSize() {
        // 1 MB stays the size if the memory query throws.
        int size = 1024 * 1024;
        try {
            // Runtime.freeMemory counts only the free part of the heap already allocated, not the
            // maximum the heap could grow to.
            int maxChunkSizeM = (int)(Runtime.getRuntime().freeMemory() / (1024 * 1024));
            if (maxChunkSizeM >= 20) {
                // 10M chunk size.
                size = 10 * 1024 * 1024;
            } else if (maxChunkSizeM >= 10) {
                // 5M chunk size.
                size = 5 * 1024 * 1024;
            } else if (maxChunkSizeM <= 1) {
                size = 512 * 1024;
            } else  {
                // (1M - 4M) chunk size.
                size = maxChunkSizeM / 2 * 1024 * 1024;
            }
        } catch (Throwable ex) {
        }
        return size;
    }

    /**
     * Creates only the last path segment; missing ancestors are not created, and the parent must
     * be the root or already cached.
     */
    @Override
    public boolean mkDirs(String account, String username, String path) {
        return createFile(account, username, path, true);
    }

    /**
     * Answers from the cache only, so an unlisted path reads as not a folder.
     */
    @Override
    public boolean isDir(String account, String username, String path) {
        NetFileInfo info = getFileInfo(account, username, path, false);
        return info == null ? false : info.isDirectory;
    }

    /**
     * Returns the drive's remaining bytes from the quota in /me/drive and hands total and used to
     * CloudAuth; 0 covers errors, a missing quota and exceptions.
     */
    @Override
    public long getLeftSpaceSize(String account, String username, String path) {
        try {
            String urlStr = "https://graph.microsoft.com/v1.0/me/drive";
            HttpGet get = new HttpGet(urlStr);
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return 0;
            }
            // This is the only request here whose header uses getTokenType; the others write
            // "bearer" directly.
            get.setHeader("Authorization", getTokenType(account) + " " + token);
            HttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(get);
            // A 401 drops the cached access token so refreshAccessToken has to go to the token
            // endpoint, and the request is rebuilt and sent once more.
            if (response.getStatusLine().getStatusCode() == 401) {
                // token maight expired, try refresh token.
                clearAccessToken(account);
                token = refreshAccessToken(account, username);
                String tokenType = getTokenType(account);
                get = new HttpGet(urlStr);
                get.setHeader("Authorization", tokenType + " " + token);
                response = createHttpClient().execute(get);
            }

            Map<String, Object> result = parseResponse(response);
            Object error = getMapValue(result, "error");
            if (error != null) {
                return 0;
            }
            if (result.containsKey("quota")) {
                Map<String, Object> quota = (Map<String, Object>)(result.get("quota"));
                // The account's total and used bytes are kept for the screens that show them.
                CloudAuth.setSpaceInfo(PathUtils.buildNetDiskPath("onedrive", account, username, "/"),
                        (Long) quota.get("total"), (Long) quota.get("used"));
                // A missing remaining value fails to unbox here, and the catch returns 0.
                return (Long)quota.get("remaining");
            }
            return 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Fetches the small size of an item's first thumbnail set; folders, uncached items and replies
     * without a thumbnail give null.
     */
    @Override
    public InputStream getThumbnail(String account, String username, String path) {
        try {
            ServerFileCache.CacheEntry info = findCacheItem(account, path);
            if (info == null || info.isDir != 0 || info.urlId == null) {
                return null;
            }

            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/items/" + info.urlId + "/thumbnails/0/small/content";
            HttpGet get = new HttpGet(urlStr);
            HttpClient httpClient = createHttpClient();
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return null;
            }
            get.setHeader("Authorization", "bearer " + token);
            HttpResponse response = httpClient.execute(get);
            // Only 200 and 203 count as a usable image; any other status, including other 2xx
            // codes, means no thumbnail.
            if (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 203) {
                // Thumbnails are not available.
                return null;
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The entity stream is returned as it is, without the abort-on-close wrapper that
                // getFileInputStream adds.
                return entity.getContent();
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Asks the server for an edit link on a cached item and returns link.webUrl, or null when the
     * item is unknown or the reply has an error or no link.
     */
    @Override
    public String createShare(String account, String username, String path, HashMap<String, Object> parameters) {
        try {
            ServerFileCache.CacheEntry info = findCacheItem(account, path);
            if (info == null) {
                return null;
            }
            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/items/" + info.urlId + "/createLink";
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return null;
            }
            HttpPost post = new HttpPost(urlStr);
            post.setHeader("Authorization", "bearer " + token);
            post.setHeader("Content-Type", "application/json");
            JSONObject body = new JSONObject();
            body.put("type", "edit");
            String content = body.toString();
            post.setEntity(new StringEntity(content, "UTF-8"));
            HttpResponse response = createHttpClient().execute(post);
            Map<String, Object> result = parseResponse(response);
            Object error = getMapValue(result, "error");
            if (error != null) {
                return null;
            }
            if (result.containsKey("link")) {
                Map<String, Object> link = (Map<String, Object>)result.get("link");
                return (String)link.get("webUrl");
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public boolean removeShare(String account, String username, String path, HashMap<String, Object> parameters) {
        return createShare(account, username, path, parameters) != null;
    }

    /**
     * Builds the authorize URL for the authorization-code flow; the code that comes back at the
     * native-client redirect is later passed to getUserLoginName.
     */
    @Override
    public String getOAuthLoginUrl() {
        // offline_access in the scope is what lets the token endpoint return a refresh token,
        // which every later refreshAccessToken depends on.
        Object[] properties = new Object[] {
            "client_id", "YOUR_CLIENT_ID",
            "response_type", "code",
            "redirect_uri", "https://login.microsoftonline.com/common/oauth2/nativeclient",
            "scope", "openid offline_access https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/Files.ReadWrite.All",
            "response_mode", "query"
        };
        String url = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize" + HttpUtils.buildGetUrl("", properties, true);
        return url;
    }

    @Override
    public boolean getRegisterPrepareInfo(Object[] properties) {
        return false;
    }

    @Override
    public int register(String account, String code, Object[] properties) {
        return 100;
    }

    /**
     * Exchanges the authorization code for tokens, asks Graph for the signed-in user, stores the
     * tokens under a newly made account name and returns that name; null covers failures.
     */
    @Override
    @SuppressWarnings("unchecked")
    public String getUserLoginName(String code) {
        try {
            Object[] properties = new Object[]{
                "client_id", "YOUR_CLIENT_ID",
                "grant_type", "authorization_code",
                "scope", "openid offline_access https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/Files.ReadWrite.All",
                "code", code,
                "redirect_uri", "https://login.microsoftonline.com/common/oauth2/nativeclient"
            };
            HttpPost post = new HttpPost("https://login.microsoftonline.com/common/oauth2/v2.0/token");
            // The token endpoint takes form parameters, not JSON, so the pairs are set as request
            // parameters.
            HttpUtils.setParameters(post, properties);
            HttpResponse response = createHttpClient().execute(post);
            Map<String, Object> result = parseResponse(response);
            if (result == null) {
                return null;
            }
            if (result.containsKey("error")) {
                return null;
            }
            String token = (String)result.get("access_token");
            String tokenType = (String)result.get("token_type");
            String refreshToken = (String)result.get("refresh_token");
            if (token == null) {
                return null;
            }

            // The token is used once here, straight from the code exchange, to learn who signed
            // in.
            HttpGet get = new HttpGet("https://graph.microsoft.com/v1.0/me?suppress_response_codes=true&suppress_redirects=true");
            HttpClient httpClient = createHttpClient();
            // send request to get user id.
            get.setHeader("Authorization", tokenType + " " + token);
            response = httpClient.execute(get);
            result = parseResponse(response);
            if (result != null) {
                // Naming falls back from displayName to the user id, and to a fixed prefix when
                // both are empty.
                String account = (String)result.get("displayName");
                if (account == null || account.length() == 0) {
                    account = (String)result.get("id");
                    if (account == null || account.length() == 0) {
                        account = "OneDrive_";
                    }
                }
                // A random int is appended so that signing in twice gives two distinct accounts:
                // displayName "User" with 42 gives "User42", and with -7 gives "User-7".
                account = account + new Random().nextInt();
                if (account != null) {
                    synchronized(accessTokens) {
                        // The saved accounts are read first when none are in memory, so the next
                        // save adds the new account instead of replacing the file with this one
                        // alone.
                        if (accessTokens.size() == 0) {
                            loadConfig();
                        }
                        accessTokens.put(account, token);
                        // The account becomes a cache server at once, so listings can start
                        // without addServer.
                        ServerFileCache.getInstance().addServer(account + "@Skydrv");
                    }
                    if (refreshToken != null) {
                        synchronized(refreshTokens) {
                            refreshTokens.put(account, refreshToken);
                        }
                    }
                    int expire = HttpUtils.getInt(result, "expires_in");
                    Long at = System.currentTimeMillis() + expire * 1000;
                    expiresAt.put(account, at);
                    saveConfig();
                }
                return account;
            }
        } catch (Exception ex) {
            ;
        }
        return null;
    }

    /**
     * Registers the account in the cache only when a usable access token can be had, which may
     * mean a network refresh.
     */
    @Override
    public boolean addServer(String account, String user) {
        boolean ok = hasToken(account, user);
        if (ok) {
            ServerFileCache.getInstance().addServer(account + "@Skydrv");
        }
        return ok;
    }

    @Override
    public void delServer(String account, String username) {
        // Loading first makes sure the save below writes the other saved accounts back instead of
        // an empty file.
        if (refreshTokens.size() == 0) {
            loadConfig();
        }
        synchronized(accessTokens) {
            accessTokens.remove(account);
        }
        synchronized(refreshTokens) {
            refreshTokens.remove(account);
        }
        // The account's cached file records go with its server entry under the same "@Skydrv"
        // name.
        ServerFileCache.getInstance().removeServer(account + "@Skydrv");
        saveConfig();
    }

    private boolean hasToken(String account, String username) {
        return refreshAccessToken(account, username) != null;
    }

    /**
     * Returns the cached access token while more than 60 seconds remain before it expires.
     * Otherwise it trades the stored refresh token at the token endpoint, stores the new access
     * token, any new refresh token and the expiry, saves the config and returns the token. Null
     * means no refresh token is stored or the exchange failed.
     */
    @SuppressWarnings("unchecked")
    private String refreshAccessToken(String account, final String username) {
        String token;
        synchronized(accessTokens) {
            token = accessTokens.get(account);
        }
        if (token != null) {
            // A token with no recorded expiry, as after loadConfig, is not trusted and is
            // refreshed.
            Long at = expiresAt.get(account);
            if (at != null) {
                Long now = System.currentTimeMillis();
                // A token expiring in 90 seconds is reused; one expiring in 30 seconds is
                // refreshed early so it does not lapse during a request.
                if (at - now > 60000L) {
                    return token;
                }
            }
        }
        String refreshToken;
        synchronized (refreshTokens) {
            refreshToken = refreshTokens.get(account);
        }

        // Without a refresh token the account has to sign in again through getOAuthLoginUrl.
        if (refreshToken == null) {
            return null;
        }

        // Need to refresh the token, send the refresh request.
        try {
            Object[] properties = new Object[]{
                "client_id", "YOUR_CLIENT_ID",
                "grant_type", "refresh_token",
                "refresh_token", refreshToken,
                "scope", "openid offline_access https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/Files.ReadWrite.All",
                "redirect_uri", "https://login.microsoftonline.com/common/oauth2/nativeclient"
            };
            HttpPost post = new HttpPost("https://login.microsoftonline.com/common/oauth2/v2.0/token");
            HttpUtils.setParameters(post, properties);
            HttpResponse response = createHttpClient().execute(post);
            Map<String, Object> result = parseResponse(response);
            // The body is consumed after parsing so the connection is released.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            // An error reply keeps the old tokens in memory; this call returns null and the next
            // one tries again.
            if (getMapValue(result, "error") != null) {
                // Something wrong.
                return null;
            }
            token = (String)result.get("access_token");
            if (token != null) {
                synchronized (accessTokens) {
                    accessTokens.put(account, token);
                }
                String refreshToken2 = (String)result.get("refresh_token");
                // Some replies send a new refresh token; it replaces the stored one only when it
                // differs.
                if (refreshToken2 != null && !refreshToken2.equals(refreshToken)) {
                    synchronized (refreshTokens) {
                        refreshTokens.put(account, refreshToken2);
                    }
                }
                // expires_in seconds become an absolute time: 3600 gives now plus 3600000 ms.
                int expire = HttpUtils.getInt(result, "expires_in");
                Long at = System.currentTimeMillis() + expire * 1000;
                expiresAt.put(account, at);
                // The file is saved on every refresh, so a new refresh token survives a restart.
                saveConfig();
                return token;
            }
        } catch (Exception ex) {
            ;
        }
        return null;
    }

    /**
     * Any account without a stored type gets "Bearer".
     */
    private String getTokenType(String account) {
        synchronized (tokenTypes) {
            String tokenType = tokenTypes.get(account);
            if (tokenType == null) {
                tokenType = "Bearer";
            }
            return tokenType;
        }
    }

    /**
     * Forces the next refreshAccessToken to use the refresh token; the expiry entry is left in
     * place, since a missing access token skips the cached path anyway.
     */
    private void clearAccessToken(String account) {
        synchronized (accessTokens) {
            accessTokens.remove(account);
        }
    }

    /**
     * Reads Skydrv.cfg, one account per line with account, access token and refresh token joined
     * by "#####". The new maps replace the old ones whole, so accounts held only in memory are
     * dropped, and a missing file leaves both maps empty; false means reading failed.
     */
    private boolean loadConfig() {
        HashMap<String, String> tokens = new HashMap<String, String>();
        HashMap<String, String> refs = new HashMap<String, String>();
        try {
            File file = new File(configDir + "/Skydrv.cfg");
            if (file.exists()) {
                FileInputStream fStream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fStream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    String[] values = strLine.split("#####");
                    // Lines with any other field count are skipped.
                    if (values.length != 3) {
                        continue;
                    }
                    tokens.put(values[0], values[1]);
                    refs.put(values[0], values[2]);
                }
                in.close();
            }
            // Each swap holds the old map's lock, which other code synchronizes on.
            synchronized(accessTokens) {
                accessTokens = tokens;
            }
            synchronized(refreshTokens) {
                refreshTokens = refs;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Rewrites the whole file from accessTokens, so an account is saved only if it has an access
     * token, and its refresh token is looked up by the same key. The accessTokens lock keeps other
     * threads from changing that map during the write.
     */
    private boolean saveConfig() {
        synchronized(accessTokens) {
            File file1 = new File(configDir + "/Skydrv.cfg");
            // The old file is deleted first, so the write starts from an empty file.
            file1.delete();
            try {
                FileWriter fWriter = new FileWriter(file1);
                BufferedWriter bWriter = new BufferedWriter(fWriter);
                for (String key : accessTokens.keySet()) {
                    String value = accessTokens.get(key);
                    String ref = refreshTokens.get(key);
                    // One line per account in the "#####" format that loadConfig splits.
                    bWriter.write(key + "#####" + value + "#####" + ref + "\r\n");
                }
                bWriter.flush();
                bWriter.close();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    /**
     * Lists one folder from the server, syncs the result into the cache and returns the entries
     * keyed by full path. Without paging parameters one request is made. With limit and offset,
     * the caller drives paging through the parameters map, which carries the next-page link, the
     * entries gathered so far under total_entries and, at the end, loadFinished. Null means a
     * missing token, an error reply or an exception.
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, ServerFileCache.CacheEntry> listChildren(String account, String username, String path, HashMap<String, Object> parameters) {
        int serverId = getDriveId(account);
        // The folder's own record is read before the request; it may be null when the folder was
        // never listed.
        ServerFileCache.CacheEntry info = findCacheItem(account, path);
        try {
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return null;
            }
            String url = buildItemPath(account, path);
            // 10000 is only a placeholder limit; it is used only when paging parameters replace
            // it.
            int total = 10000;
            int offset = 0;
            boolean hasLim = false;
            HashMap<String, ServerFileCache.CacheEntry> totalEntries = null;
            // Paging starts only when both keys are present and limit is positive; the values must
            // be Integer or the cast throws and the method returns null.
            if (parameters != null && parameters.containsKey("limit") &&
                    parameters.containsKey("offset")) {
                // Request paging list.
                total = (Integer)parameters.get("limit");
                offset = (Integer)parameters.get("offset");
                hasLim = total > 0;
                if (hasLim) {
                    // The accumulator is made on the first page and filled across pages until the
                    // last one.
                    if (parameters.containsKey("total_entries") == false) {
                        parameters.put("total_entries", new HashMap<String, ServerFileCache.CacheEntry>());
                    }
                    totalEntries = (HashMap<String, ServerFileCache.CacheEntry>)parameters.get("total_entries");
                }
            }

            String urlStr = null;
            // A stored next-page link is followed as it is, so path, limit and offset do not
            // change that request.
            if (parameters != null && parameters.containsKey("@odata.nextLink")) {
                // Continue requesting from previous uri.
                urlStr = (String)parameters.get("@odata.nextLink");
            } else {
                urlStr = "https://graph.microsoft.com/v1.0" + url + "/children?suppress_response_codes=true&suppress_redirects=true";
                if (hasLim) {
                    // A limit of 200 at offset 400 adds "&limit=200&offset=400&top=200".
                    urlStr += "&limit=" + total + "&offset=" + offset + "&top=" + total;
                }
            }
            HttpGet listRequest = new HttpGet(urlStr);
            listRequest.setHeader("Authorization", "bearer " + token);
            Map<String, Object> json = parseResponse(createHttpClient().execute(listRequest));
            // An unparsable reply stores error as plain text, so this cast throws and the catch
            // returns null.
            Map<String, String> error = (Map<String, String>)getMapValue(json, "error");
            if (error != null) {
                // Only request_token_expired earns one retry with a fresh token; any other error
                // code fails the listing.
                if (error.get("code").equals("request_token_expired")) {
                    // Retry after refreshing the token
                    clearAccessToken(account);
                    token = refreshAccessToken(account, username);
                    listRequest = new HttpGet(urlStr);
                    listRequest.setHeader("Authorization", "bearer " + token);
                    json = parseResponse(createHttpClient().execute(listRequest));
                    error = (Map<String, String>)getMapValue(json, "error");
                    if (error != null) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // A reply without a value array is not a listing.
            Object value = json.get("value");
            if (value == null) {
                return null;
            }

            // The next-page link is kept for the caller when present and removed after the last
            // page, so an old link never carries over into a new listing.
            Object nextLink = json.get("@odata.nextLink");
            if (parameters != null) {
                if (nextLink != null) {
                    parameters.put("@odata.nextLink", nextLink);
                } else if (parameters.containsKey("@odata.nextLink")) {
                    parameters.remove("@odata.nextLink");
                }
            }

            // Entries are keyed by full path, so a name that appears twice keeps only its last
            // item.
            HashMap<String, ServerFileCache.CacheEntry> entries = new HashMap<String, ServerFileCache.CacheEntry>();
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray)value;
                for (Object obj : array) {
                    ServerFileCache.CacheEntry entry = parseItem(obj, path);
                    if (entry != null) {
                        entries.put(entry.path, entry);
                        // In paging mode each entry also goes into the accumulator, so the final
                        // sync sees all pages.
                        if (hasLim) {
                            totalEntries.put(entry.path, entry);
                        }
                    }
                }
            }
            // Update cache.
            boolean isRoot = "/".equals(path);
            // A folder seen for the first time gets its own record, inserted and then read back so
            // info.id holds the id the cache gave it.
            if (info == null) {
                info = new ServerFileCache.CacheEntry();
                info.serverId = serverId;
                info.path = path;
                info.isDir = 1;
                if (isRoot) {
                    info.parentId = 0;
                    // The root is listed through the /me/drive/root alias, so its real item id is
                    // fetched separately for calls that need it, such as moves into the root.
                    info.urlId = fetchRootItemId(token);
                } else {
                    // The parent's cache id is looked up by path.
                    info.parentId = ServerFileCache.getInstance().getFileId(serverId, getParentPath(path));
                }
                ServerFileCache.getInstance().insertEntry(info);
                info = ServerFileCache.getInstance().getEntryByPath(serverId, path);
            } else if (isRoot && (info.urlId == null || info.urlId.length() == 0)) {
                // A root record saved without an id gets one on a later listing.
                info.urlId = fetchRootItemId(token);
                if (info.urlId != null) {
                    ServerFileCache.getInstance().updateEntry(info);
                }
            }

            if (hasLim) {
                // Pages are synced one by one with the flag true while a page is full and a next
                // link exists; with limit 200, a page of 200 entries plus a link keeps loading. A
                // page of 150, or no link, syncs everything gathered in total_entries with the
                // flag false, clears the accumulator and sets loadFinished for the caller.
                if (entries.size() != 0 && entries.size() >= total && nextLink != null) {
                    // continue loading if no children or there is nextLink.
                    ServerFileCache.getInstance().syncChildren(serverId, info.id, entries, true);
                } else {
                    // loading is finished.
                    ServerFileCache.getInstance().syncChildren(serverId, info.id, totalEntries, false);
                    totalEntries.clear();
                    parameters.remove("total_entries");
                    parameters.put("loadFinished", true);
                }
            } else {
                // Without paging, one sync with the flag false passes the entries from this reply.
                ServerFileCache.getInstance().syncChildren(serverId, info.id, entries, false);
            }
            return entries;
        } catch (Exception ex) {
            // After a failure the link is dropped, so the next call starts the folder again
            // instead of following an old page.
            if (parameters != null && parameters.containsKey("@odata.nextLink")) {
                parameters.remove("@odata.nextLink");
            }
            return null;
        }
    }

    /**
     * Moves or copies a cached item into the folder that holds newPath by setting its
     * parentReference. Only a move updates the cache; a copy shows up after the destination folder
     * is listed again. false covers errors and exceptions.
     */
    @SuppressWarnings("unchecked")
    private boolean transferItem(String account, String username, String path, String newPath, boolean move) {
        try {
            // An uncached source makes info.urlId throw, and the catch turns that into false.
            ServerFileCache.CacheEntry info = findCacheItem(account, path);
            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/items/" + info.urlId;
            HttpEntityEnclosingRequestBase request = null;
            // A move is a PATCH of the item; a copy POSTs the same body to the item's copy action.
            if (move) {
                request = new PatchRequest(urlStr);
            } else {
                urlStr += "/copy";
                request = new HttpPost(urlStr);
            }
            String token = refreshAccessToken(account, username);
            if (token == null) {
                return false;
            }
            // The destination folder must be cached, because its item id goes into
            // parentReference.
            ServerFileCache.CacheEntry parent = findCacheItem(account, getParentPath(newPath));
            if (parent == null) {
                return false;
            }
            request.setHeader("Authorization", "bearer " + token);
            request.setHeader("Content-Type", "application/json");
            JSONObject body = new JSONObject();
            JSONObject parentObj = new JSONObject();
            // For the root this is the id that listChildren fetched with fetchRootItemId.
            parentObj.put("id", parent.urlId);
            body.put("parentReference", parentObj);
            String content = body.toString();
            request.setEntity(new StringEntity(content, "UTF-8"));
            HttpResponse response = createHttpClient().execute(request);
            Map<String, Object> result = parseResponse(response);
            Object error = getMapValue(result, "error");
            if (error != null) {
                return false;
            }

            // The moved item keeps its cache record, with its parent and path updated.
            if (move) {
                // Update the cache
                ServerFileCache cache = ServerFileCache.getInstance();
                info.parentId = parent.id;
                info.path = newPath;
                cache.updateEntry(info);
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Turns any response into a map: a JSON object parsed by json-simple, an empty or missing body
     * as an empty map, and unparsable text as a map whose error is "Unknown Error". Callers test
     * for the error key. A top-level JSON array fails the Map cast and throws to the caller.
     */
    @SuppressWarnings("unchecked")
    public Map parseResponse(HttpResponse resp) {
        String content = HttpUtils.readResponse(resp);
        // Parse the json response.
        JSONParser parser = new JSONParser();
        Map result = null;
        try {
            if (content != null && content.length() != 0) {
                result = (Map<String, Object>)parser.parse(content);
            } else {
                result = new HashMap<String, Object>();
            }
        } catch (ParseException ex) {
            result = new HashMap<String, Object>();
            result.put("error", "Unknown Error");
        }
        return result;
    }

    /**
     * Callers treat any non-null value under "error" as failure, whether it is a nested object or
     * plain text.
     */
    private Object getMapValue(Map<String, Object> m, String key) {
        return m.get(key);
    }

    /**
     * Drops one trailing slash except from the root: "/a/b/" becomes "/a/b", and "/a//" becomes
     * "/a/".
     */
    private String trimTrailingSlash(String path) {
        if (path.endsWith("/") && !path.equals("/")) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Maps an account to its cache server id and registers the server the first time; a 0 from
     * getServerId is read as not registered.
     */
    private int getDriveId(String account) {
        String rootPath = account + "@Skydrv";
        int serverId = ServerFileCache.getInstance().getServerId(rootPath);
        if (serverId == 0) {
            ServerFileCache.getInstance().addServer(rootPath);
            serverId = ServerFileCache.getInstance().getServerId(rootPath);
        }
        return serverId;
    }

    /**
     * Looks up a path's cache record under the account's server; 0 for the server gives null
     * without touching the cache.
     */
    private ServerFileCache.CacheEntry findCacheItem(String account, String path) {
        int serverId = getDriveId(account);
        if (serverId == 0) {
            return null;
        }
        int id = ServerFileCache.getInstance().getFileId(serverId, path);
        return ServerFileCache.getInstance().getEntry(serverId, id);
    }

    /**
     * Copies a cache entry into a NetFileInfo. Every item is marked readable and writable, and a
     * name with a leading dot counts as hidden.
     */
    private NetFileInfo toFileInfo(ServerFileCache.CacheEntry entry) {
        if (entry == null) {
            return null;
        }
        NetFileInfo entry2 = new NetFileInfo();
        entry2.path = entry.path;
        entry2.name = getFileName(entry2.path);
        entry2.lastModifiedTime = entry.mtime;
        // mtime is stored in seconds, and multiplying by the long 1000L turns it into
        // milliseconds.
        entry2.lastModifiedTime *= 1000L;
        entry2.readable = true;
        entry2.writable = true;
        entry2.hidden = entry2.name.startsWith(".");
        // Only the value 1 counts as a folder.
        entry2.isDirectory = entry.isDir == 1;
        entry2.size = entry.size;
        entry2.folder_type = 0;
        return entry2;
    }

    /**
     * Returns the parent with its trailing slash: "/a/b.txt" gives "/a/", "/a/b/" gives "/a/" and
     * "/a" gives "/". The root and a path with no slash give null.
     */
    private String getParentPath(String path) {
        if (path.equals("/")) {
            return null;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf('/');
        if (index >= 0) {
            return path.substring(0, index + 1);
        }
        return null;
    }

    /**
     * Returns the last segment: "/a/b.txt/" gives "b.txt". The root and a path with no slash give
     * null.
     */
    private String getFileName(String path) {
        if (path.equals("/")) {
            return null;
        }
        path = trimTrailingSlash(path);
        int index = path.lastIndexOf('/');
        if (index >= 0) {
            return path.substring(index + 1);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private ServerFileCache.CacheEntry parseItem(Object obj, String parent) {
        ServerFileCache.CacheEntry entry = null;
        Map<String, Object> item;
        try {
            item = (Map<String, Object>)obj;
            entry = new ServerFileCache.CacheEntry();
            entry.isDir = item.containsKey("folder") ? 1 : 0;
            String name = (String)item.get("name");
            // Parent "/docs" and name "a.txt" give "/docs/a.txt"; parent "/" gives "/a.txt", and
            // so does the empty parent that getFileInfo passes.
            entry.path = parent + (parent.endsWith("/") ? "" : "/") + name;
            if (entry.isDir == 0) {
                try {
                    Object value = item.get("size");
                    if (value instanceof Long) {
                        entry.size = ((Long)value).longValue();
                    } else {
                        String v = "" + value;
                        entry.size = Long.parseLong(v);
                    }
                } catch (Exception ex) {
                }
            } else {
                // Folders are given size 0 whatever the server reports for them.
                entry.size = 0;
            }
            entry.urlId = (String)item.get("id");
        } catch (Exception ex) {
            return null;
        }
        try {
            // The format ignores the fractional seconds and "Z" of the server time:
            // SimpleDateFormat stops after the seconds, and the time is read as UTC. A missing
            // or unparseable time leaves mtime at 0.
            String timeStr = (String)item.get("lastModifiedDateTime");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date modified = dateFormat.parse(timeStr);
            // Epoch seconds are stored as an int, matching the seconds that toFileInfo scales back
            // to milliseconds.
            entry.mtime = (int)(modified.getTime() / 1000);
        } catch (Exception ex) {
        }

        return entry;
    }

    /**
     * Gives an item's Graph path: the root alias for "/", and the items-by-id form for a cached
     * path. Anything else gives null, which callers treat as a path they cannot reach.
     */
    private String buildItemPath(String account, String path) {
        try {
            if (path.equals("/")) {
                return "/me/drive/root";
            }
            ServerFileCache.CacheEntry entry = findCacheItem(account, path);
            if (entry != null) {
                return "/me/drive/items/" + entry.urlId;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Reads the real item id of the drive root, or null on an error reply or exception.
     */
    @SuppressWarnings("unchecked")
    private String fetchRootItemId(String token) {
        try {
            String urlStr = "https://graph.microsoft.com/v1.0/me/drive/root";
            HttpGet getRequest = new HttpGet(urlStr);
            getRequest.setHeader("Authorization", "bearer " + token);
            Map<String, Object> result = parseResponse(createHttpClient().execute(getRequest));
            Map<String, String> error = (Map<String, String>)getMapValue(result, "error");
            if (error != null) {
                return null;
            }
            return (String)result.get("id");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds a new client with its own connection manager for every request. It uses HTTP/1.1, a
     * UTF-8 content charset, 30-second connect and read timeouts, and http on port 80 and https on
     * port 443.
     */
    private HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // Register the http/https
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            // The timeouts go into the same params object the manager and client receive.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            return new ServerClient(ccm, params);
        } catch (Exception ex) {
        }
        // If setup throws, a client built without a manager or parameters is returned instead of
        // null.
        return new ServerClient(null, null);
    }

    /** A client that sends each request to the server that KEY_SERVER_URL names, when set. */
    private static class ServerClient extends DefaultHttpClient {
        ServerClient(ClientConnectionManager ccm, HttpParams params) {
            super(ccm, params);
        }

        /**
         * In the library's CloseableHttpClient, the one-argument execute calls this two-argument
         * form, so every request made here passes through the rewrite.
         */
        @Override
        public CloseableHttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
            // The setting is read on every request, so a change takes effect without rebuilding
            // the client; an empty value leaves the URL as it is.
            String server = AppPreferences.getInstance().getString(KEY_SERVER_URL, "");
            if (!TextUtils.isEmpty(server) && request instanceof HttpRequestBase) {
                ((HttpRequestBase) request).setURI(URI.create(request.getURI().toString().replaceFirst("^https?://[^/]+", server)));
            }
            return super.execute(request, context);
        }
    }
}
