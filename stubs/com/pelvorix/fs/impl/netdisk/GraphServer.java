/*
 * Serves one user's drive on loopback in Graph's JSON shapes, but unlike Microsoft Graph it
 * accepts only the user's name as a sign-in code. Its tokens never expire and are never revoked,
 * though it reports expires_in 3600. A file's content is streamed directly rather than through a
 * redirect to a download URL.
 */
package com.pelvorix.fs.impl.netdisk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.pelvorix.fs.util.FormatUtils;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneDrive's servers (Microsoft Graph and its sign-in's token endpoint), which are
 * not part of this build: one user's drive on loopback, its files kept in a local folder. It
 * answers the calls that OneDriveFileSystem makes to list, read, upload, make folders, rename, move
 * and delete: the token endpoint (a sign-in code, which the sign-in stand-in gives as the user's
 * name, or a refresh token), /me, and /me/drive/root or /me/drive/items/{id} with /children,
 * /content, ":/{name}:/content" and ":/{name}:/createUploadSession" (whose upload URL takes the
 * file's byte ranges in order), /me/drive (its quota: the folder's size used, and the free space
 * of the disk that holds the folder) and /createLink (a link, /shared/{id}, that serves the file to
 * anyone). Items keep their ids across renames and moves. Every Graph call needs an access token
 * that the token endpoint gave.
 */
public class GraphServer extends NanoHTTPD {
    private static final String JSON = "application/json";

    private final File root;
    private final String user;
    private final Set<String> accessTokens = new HashSet<String>();
    private final Set<String> refreshTokens = new HashSet<String>();
    /** Item ids by the file's path. */
    private final Map<String, String> ids = new HashMap<String, String>();
    /** Upload sessions by id: the file to make, and the bytes received so far. */
    private final Map<String, File[]> uploads = new ConcurrentHashMap<String, File[]>();
    /** The files that share links give, by the link's id. */
    private final Map<String, File> links = new ConcurrentHashMap<String, File>();

    public GraphServer(File root, String user) {
        super("127.0.0.1", 0);
        this.root = root;
        this.user = user;
    }

    /** Starts the server; its address ("http://127.0.0.1:port") for OneDriveFileSystem.KEY_SERVER_URL. */
    public String begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            byte[] body = readBody(session);
            String uri = session.getUri();
            if (uri.equals("/common/oauth2/v2.0/token")) {
                return token(new String(body, "UTF-8"));
            } else if (uri.startsWith("/upload/")) {
                return uploadRange(session, uri.substring("/upload/".length()), body);
            } else if (uri.startsWith("/shared/") && links.containsKey(uri.substring("/shared/".length()))) {
                File file = links.get(uri.substring("/shared/".length()));
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
            }
            String auth = session.getHeaders().get("authorization");
            if (auth == null || !accessTokens.contains(auth.replaceFirst("(?i)^bearer ", ""))) {
                return error(Response.Status.UNAUTHORIZED, "InvalidAuthenticationToken");
            }
            if (uri.equals("/v1.0/me")) {
                return json(Response.Status.OK, new JSONObject().put("id", user).put("displayName", user));
            } else if (uri.equals("/v1.0/me/drive")) {
                // Graph's total is the account's storage plan, and its quota also reports deleted
                // and state; here total is the folder's size plus the disk's free space.
                long used = sizeOf(root);
                long free = root.getUsableSpace();
                return json(Response.Status.OK, new JSONObject().put("quota", new JSONObject()
                        .put("total", used + free).put("used", used).put("remaining", free)));
            }
            String rest = uri.startsWith("/v1.0/me/drive/") ? uri.substring("/v1.0/me/drive/".length()) : "";
            File item;
            if (rest.startsWith("root")) {
                item = root;
                rest = rest.substring(4);
            } else if (rest.startsWith("items/")) {
                int end = rest.indexOf('/', 6);
                int colon = rest.indexOf(':', 6);
                end = end < 0 || (colon >= 0 && colon < end) ? colon : end;
                end = end < 0 ? rest.length() : end;
                item = byId(rest.substring(6, end));
                rest = rest.substring(end);
            } else {
                return error(Response.Status.NOT_FOUND, "itemNotFound");
            }
            if (item == null || !item.exists()) {
                return error(Response.Status.NOT_FOUND, "itemNotFound");
            }
            return drive(session, item, rest, body);
        } catch (IOException | JSONException e) {
            return error(Response.Status.INTERNAL_ERROR, "generalException");
        }
    }

    private Response drive(IHTTPSession session, File item, String rest, byte[] body)
            throws IOException, JSONException {
        Method method = session.getMethod();
        if (rest.startsWith(":/") && rest.endsWith(":/content") && method == Method.PUT) {
            File file = new File(item, rest.substring(2, rest.length() - ":/content".length()));
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(body);
            }
            // Always 201 here; Graph answers 201 for a new file but 200 when it replaces one.
            return json(Response.Status.CREATED, describe(file));
        } else if (rest.startsWith(":/") && rest.endsWith(":/createUploadSession") && method == Method.POST) {
            String id = UUID.randomUUID().toString();
            File file = new File(item, rest.substring(2, rest.length() - ":/createUploadSession".length()));
            uploads.put(id, new File[]{file, File.createTempFile("upload", null)});
            return json(Response.Status.OK, new JSONObject().put("uploadUrl", "http://127.0.0.1:" + getListeningPort() + "/upload/" + id));
        } else if (rest.equals("/children") && method == Method.GET) {
            JSONArray children = new JSONArray();
            File[] files = item.listFiles();
            // Every child comes in one reply; Graph pages long listings with @odata.nextLink.
            for (File file : files == null ? new File[0] : files) {
                children.put(describe(file));
            }
            return json(Response.Status.OK, new JSONObject().put("value", children));
        } else if (rest.equals("/children") && method == Method.POST) {
            File folder = new File(item, new JSONObject(new String(body, "UTF-8")).getString("name"));
            if (!folder.mkdir()) {
                return error(Response.Status.CONFLICT, "nameAlreadyExists");
            }
            return json(Response.Status.CREATED, describe(folder));
        } else if (rest.equals("/content") && method == Method.GET && item.isFile()) {
            long from = 0;
            String range = session.getHeaders().get("range");
            // Only the range's start is read: bytes=100-199 on a 500-byte file sends bytes 100 to
            // 499 with 206, where Graph would send just the 100 bytes asked for.
            if (range != null && range.startsWith("bytes=")) {
                from = Long.parseLong(range.substring(6, range.indexOf('-')));
            }
            InputStream in = new FileInputStream(item);
            in.skip(from);
            return newFixedLengthResponse(from == 0 ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                    "application/octet-stream", in, item.length() - from);
        } else if (rest.equals("/createLink") && method == Method.POST && item.isFile()) {
            // The request's link type and scope are ignored, and the link serves the file's bytes
            // directly; Graph's webUrl opens a sharing page instead.
            String id = UUID.randomUUID().toString();
            links.put(id, item);
            return json(Response.Status.OK, new JSONObject().put("link", new JSONObject()
                    .put("webUrl", "http://127.0.0.1:" + getListeningPort() + "/shared/" + id)));
        } else if (rest.isEmpty() && method == Method.GET) {
            return json(Response.Status.OK, describe(item));
        } else if (rest.isEmpty() && method == Method.PATCH && !item.equals(root)) {
            JSONObject change = new JSONObject(new String(body, "UTF-8"));
            JSONObject parent = change.optJSONObject("parentReference");
            File folder = parent == null ? item.getParentFile() : byId(parent.getString("id"));
            File target = new File(folder, change.optString("name", item.getName()));
            if (folder == null || target.exists() || !item.renameTo(target)) {
                return error(Response.Status.CONFLICT, "nameAlreadyExists");
            }
            moved(item, target);
            return json(Response.Status.OK, describe(target));
        } else if (rest.isEmpty() && method == Method.DELETE && !item.equals(root)) {
            // Removed for good; Graph moves a deleted item to the recycle bin.
            FormatUtils.deleteRecursively(item);
            return newFixedLengthResponse(Response.Status.NO_CONTENT, JSON, "");
        }
        return error(Response.Status.BAD_REQUEST, "invalidRequest");
    }

    /** One byte range of an upload session ("Content-Range: bytes from-to/size"); the last makes the file. */
    private Response uploadRange(IHTTPSession session, String id, byte[] body) throws IOException, JSONException {
        File[] upload = uploads.get(id);
        String range = session.getHeaders().get("content-range");
        if (upload == null || range == null || !range.matches("bytes \\d+-\\d+/\\d+")) {
            return error(Response.Status.BAD_REQUEST, "invalidRange");
        }
        String[] numbers = range.substring("bytes ".length()).split("[-/]");
        try (RandomAccessFile part = new RandomAccessFile(upload[1], "rw")) {
            if (Long.parseLong(numbers[0]) != part.length()) {
                return error(Response.Status.RANGE_NOT_SATISFIABLE, "invalidRange");
            }
            part.seek(part.length());
            part.write(body);
            if (part.length() < Long.parseLong(numbers[2])) {
                return json(Response.Status.ACCEPTED, new JSONObject().put("nextExpectedRanges", new JSONArray().put(part.length() + "-")));
            }
        }
        uploads.remove(id);
        Files.move(upload[1].toPath(), upload[0].toPath(), StandardCopyOption.REPLACE_EXISTING);
        return json(Response.Status.CREATED, describe(upload[0]));
    }

    /** The sign-in code (the user's name) or a refresh token, traded for new tokens. */
    private synchronized Response token(String form) throws IOException, JSONException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String grant = fields.get("grant_type");
        boolean valid = "authorization_code".equals(grant) ? user.equals(fields.get("code"))
                : "refresh_token".equals(grant) && refreshTokens.contains(fields.get("refresh_token"));
        if (!valid) {
            return json(Response.Status.BAD_REQUEST, new JSONObject().put("error", "invalid_grant"));
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        return json(Response.Status.OK, new JSONObject().put("access_token", access).put("token_type", "Bearer")
                .put("refresh_token", refresh).put("expires_in", 3600));
    }

    private synchronized String idOf(File file) {
        String id = ids.get(file.getPath());
        if (id == null) {
            // Ids count up from 1 as items are first described, and byId finds only those, so an
            // item never listed or fetched gives 404; Graph's ids are opaque and exist for every
            // item.
            id = Integer.toString(ids.size() + 1);
            ids.put(file.getPath(), id);
        }
        return id;
    }

    private synchronized File byId(String id) {
        for (Map.Entry<String, String> entry : ids.entrySet()) {
            if (entry.getValue().equals(id)) {
                return new File(entry.getKey());
            }
        }
        return null;
    }

    /** The ids of a renamed or moved item, and of all it holds, follow it. */
    private synchronized void moved(File from, File to) {
        Map<String, String> movedIds = new HashMap<String, String>();
        for (Iterator<Map.Entry<String, String>> it = ids.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String path = entry.getKey();
            if (path.equals(from.getPath()) || path.startsWith(from.getPath() + File.separator)) {
                movedIds.put(to.getPath() + path.substring(from.getPath().length()), entry.getValue());
                it.remove();
            }
        }
        ids.putAll(movedIds);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        long size = children == null ? file.length() : 0;
        for (File child : children == null ? new File[0] : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private JSONObject describe(File file) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject item = new JSONObject().put("id", idOf(file)).put("name", file.equals(root) ? "root" : file.getName())
                .put("lastModifiedDateTime", format.format(file.lastModified()));
        if (file.isDirectory()) {
            String[] names = file.list();
            // A folder's size is always 0 here; Graph reports the total size of its contents.
            item.put("size", 0).put("folder", new JSONObject().put("childCount", names == null ? 0 : names.length));
        } else {
            item.put("size", file.length()).put("file", new JSONObject());
        }
        return item;
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        int read = 0;
        while (read < body.length) {
            int count = session.getInputStream().read(body, read, body.length - read);
            if (count < 0) {
                throw new IOException("body ends early");
            }
            read += count;
        }
        return body;
    }

    private static Response json(Response.IStatus status, JSONObject body) {
        return newFixedLengthResponse(status, JSON, body.toString());
    }

    private static Response error(Response.IStatus status, String code) {
        try {
            return json(status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", code)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
