package com.pelvorix.fs.impl.pcs;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.SpoolOutputStream;
import com.pelvorix.fs.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud (pcs) disk, "pcs://netdisk/...", on its web service, for the account signed in (its
 * token). The service's address is the setting KEY_SERVER_URL (scheme, host and port).
 */
public class PcsFileSystem implements FileSystem {
    public static final String KEY_SERVER_URL = "pcs_server_url";

    /** The page of a third-party login (params name it); a blank page here. */
    public static String getThirdPartLoginUrl(String params) {
        return "about:blank";
    }

    /** The page of the PCS login; a blank page here. */
    public static String getLoginUrl() {
        return "about:blank";
    }

    /** The service's token for the account that a sign-in's code stands for, or null when refused. */
    public static String getToken(String code) {
        JSONObject answer = call("POST", "/token", "code", code);
        return answer == null ? null : answer.optString("access_token", null);
    }

    /** A short address of a shared link, or null when the service makes none. */
    public static String getShortUrl(String url) {
        JSONObject answer = call("GET", "/short", "url", url);
        return answer == null ? null : answer.optString("url", null);
    }

    /** A link that gives anyone the file at the path, or null when the service makes none. */
    public static String createShare(String path) {
        JSONObject answer = call("POST", "/share", "path", diskPath(path));
        return answer == null ? null : answer.optString("url", null);
    }

    /** The disk's own path of a "pcs://netdisk/..." path, "/" being its root. */
    private static String diskPath(String path) {
        String rest = path.substring(Math.min(path.length(), PathUtils.getPcsRootPath().length()));
        rest = rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
        return rest.startsWith("/") ? rest : "/" + rest;
    }

    private static HttpURLConnection open(String method, String call, String... params) throws IOException {
        StringBuilder url = new StringBuilder(AppPreferences.getInstance().getString(KEY_SERVER_URL, ""))
                .append(call).append("?access_token=").append(encode(AppSettings.getInstance().getPcsToken()));
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /** The service's answer to a call, or null when it failed. */
    private static JSONObject call(String method, String call, String... params) {
        HttpURLConnection connection = null;
        try {
            connection = open(method, call, params);
            return answer(connection);
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static JSONObject answer(HttpURLConnection connection) throws IOException, JSONException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            StreamUtils.copy(in, body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    private static PcsFileObject toEntry(String fullPath, JSONObject item) {
        boolean folder = item.optInt("isdir") == 1;
        PcsFileObject entry = new PcsFileObject(fullPath, folder ? FileKind.DIRECTORY : FileKind.FILE);
        entry.setSize(item.optLong("size"));
        entry.setLastModified(item.optLong("mtime"));
        return entry;
    }

    /** The entries of a folder, or null when it is not one. */
    private static List<PcsFileObject> list(String folder) {
        JSONObject answer = call("GET", "/list", "path", diskPath(folder));
        JSONArray items = answer == null ? null : answer.optJSONArray("list");
        if (items == null) {
            return null;
        }
        String base = folder.endsWith("/") ? folder : folder + "/";
        List<PcsFileObject> list = new ArrayList<PcsFileObject>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            list.add(toEntry(base + item.optString("name"), item));
        }
        return list;
    }

    @Override
    public FileSystemEntry getFile(String path) {
        if (diskPath(path).equals("/")) {
            return new PcsFileObject(path, FileKind.DIRECTORY);
        }
        List<PcsFileObject> siblings = list(PathUtils.getParentPath(path));
        String name = PathUtils.getFileName(path);
        for (PcsFileObject entry : siblings == null ? new ArrayList<PcsFileObject>() : siblings) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        List<PcsFileObject> entries = list(parentFile.getFullPath());
        if (entries == null) {
            return null;
        }
        List<FileSystemEntry> list = new ArrayList<FileSystemEntry>();
        for (PcsFileObject entry : entries) {
            if (filter == null || filter.accept(entry)) {
                list.add(entry);
            }
        }
        return list;
    }

    @Override
    public boolean isDirectory(String path) {
        FileSystemEntry entry = getFile(path);
        return entry != null && entry.getFileType().isDirectory();
    }

    @Override
    public boolean fileExists(String path) {
        return getFile(path) != null;
    }

    @Override
    public InputStream openInputStream(String filePath) {
        try {
            HttpURLConnection connection = open("GET", "/file", "path", diskPath(filePath));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new FileSystemException("Cannot read " + filePath);
            }
            return connection.getInputStream();
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        return openOutputStream(path, false);
    }

    /**
     * The service takes an upload of a known size, so the bytes are kept in the app's cache until
     * the stream is closed, and then sent; close fails when the upload does.
     */
    @Override
    public OutputStream openOutputStream(final String path, boolean append) {
        try {
            OutputStream out = new SpoolOutputStream() {
                @Override
                protected void upload(File spool) throws IOException {
                    HttpURLConnection connection = open("PUT", "/file", "path", diskPath(path));
                    try (InputStream in = new FileInputStream(spool)) {
                        connection.setDoOutput(true);
                        connection.setFixedLengthStreamingMode(spool.length());
                        try (OutputStream upload = connection.getOutputStream()) {
                            StreamUtils.copy(in, upload);
                        }
                        if (answer(connection) == null) {
                            throw new IOException("Cannot write " + path);
                        }
                    } catch (JSONException e) {
                        throw new IOException(e);
                    } finally {
                        connection.disconnect();
                    }
                }
            };
            if (append && fileExists(path)) {
                try (InputStream in = openInputStream(path)) {
                    StreamUtils.copy(in, out);
                }
            }
            return out;
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    @Override
    public boolean createDirectory(String path) {
        return call("POST", "/mkdir", "path", diskPath(path)) != null;
    }

    @Override
    public boolean delete(String path) {
        return call("POST", "/delete", "path", diskPath(path)) != null;
    }
}
