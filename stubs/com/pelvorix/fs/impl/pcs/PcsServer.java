package com.pelvorix.fs.impl.pcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.pelvorix.fs.util.FormatUtils;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the PCS cloud disk's web service, which is not part of this build: one user's disk
 * on loopback, its files kept in a local folder. It answers the calls PcsFileSystem makes: /token
 * (the sign-in's code, which the sign-in stand-in gives as the user's name, traded for a token),
 * and with that token /list, /file (GET reads, PUT uploads, making the folders on the way),
 * /mkdir, /delete (a file, or a folder with all it holds), /share (a link, /s/{id}, that serves
 * the file to anyone) and /short (a short link, /t/{n}, that redirects to the URL it was made for).
 */
public class PcsServer extends NanoHTTPD {
    private static final String JSON = "application/json";

    private final File root;
    private final String user;
    private final Set<String> tokens = new HashSet<String>();
    private final Map<String, File> shares = new ConcurrentHashMap<String, File>();
    private final Map<String, String> shortLinks = new ConcurrentHashMap<String, String>();

    public PcsServer(File root, String user) {
        super("127.0.0.1", 0);
        this.root = root;
        this.user = user;
    }

    /** Starts the server; its address ("http://127.0.0.1:port") for PcsFileSystem.KEY_SERVER_URL. */
    public String begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        return address();
    }

    private String address() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            if (uri.startsWith("/s/") && shares.containsKey(uri.substring(3))) {
                return content(shares.get(uri.substring(3)));
            } else if (uri.startsWith("/t/") && shortLinks.containsKey(uri.substring(3))) {
                Response moved = newFixedLengthResponse(Response.Status.REDIRECT, JSON, "");
                moved.addHeader("Location", shortLinks.get(uri.substring(3)));
                return moved;
            }
            Map<String, String> files = new java.util.HashMap<String, String>();
            session.parseBody(files);
            Map<String, List<String>> params = session.getParameters();
            if (uri.equals("/token")) {
                if (!user.equals(first(params, "code"))) {
                    return error(Response.Status.BAD_REQUEST, "invalid_grant");
                }
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                return json(new JSONObject().put("access_token", token).put("user", user));
            }
            synchronized (tokens) {
                if (!tokens.contains(first(params, "access_token"))) {
                    return error(Response.Status.UNAUTHORIZED, "invalid_token");
                }
            }
            if (uri.equals("/short")) {
                String id = Integer.toString(shortLinks.size() + 1);
                shortLinks.put(id, first(params, "url"));
                return json(new JSONObject().put("url", address() + "/t/" + id));
            }
            File item = new File(root, first(params, "path"));
            Method method = session.getMethod();
            if (uri.equals("/file") && method == Method.PUT) {
                item.getParentFile().mkdirs();
                Files.copy(new File(files.get("content")).toPath(), item.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return json(describe(item));
            } else if (uri.equals("/mkdir") && (item.isDirectory() || item.mkdirs())) {
                return json(describe(item));
            } else if (!item.exists()) {
                return error(Response.Status.NOT_FOUND, "not_found");
            } else if (uri.equals("/list") && item.isDirectory()) {
                JSONArray list = new JSONArray();
                File[] children = item.listFiles();
                for (File child : children == null ? new File[0] : children) {
                    list.put(describe(child));
                }
                return json(new JSONObject().put("list", list));
            } else if (uri.equals("/file") && item.isFile()) {
                return content(item);
            } else if (uri.equals("/delete")) {
                FormatUtils.deleteRecursively(item);
                return json(new JSONObject());
            } else if (uri.equals("/share") && item.isFile()) {
                String id = UUID.randomUUID().toString();
                shares.put(id, item);
                return json(new JSONObject().put("url", address() + "/s/" + id));
            }
            return error(Response.Status.BAD_REQUEST, "invalid_request");
        } catch (IOException | ResponseException | JSONException e) {
            return error(Response.Status.INTERNAL_ERROR, "server_error");
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static JSONObject describe(File file) throws JSONException {
        return new JSONObject().put("name", file.getName()).put("isdir", file.isDirectory() ? 1 : 0)
                .put("size", file.isFile() ? file.length() : 0).put("mtime", file.lastModified());
    }

    private static Response content(File file) throws IOException {
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file),
                file.length());
    }

    private static Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, JSON, body.toString());
    }

    private static Response error(Response.IStatus status, String code) {
        return newFixedLengthResponse(status, JSON, "{\"error\":\"" + code + "\"}");
    }
}
