/*
 * Declares what the app needs from one cloud drive back end: sign-in and registration, the folder
 * for its config and cache, browsing and file details, creating, deleting, renaming, copying and
 * moving entries, byte streams for reading and writing, free space, thumbnails and share links.
 * Because every file call carries account and username, one implementation can serve several
 * signed-in users side by side, and addServer and delServer take the same pair. No method declares
 * a checked exception, so outcomes come back as booleans, nulls or plain values, and callers check
 * each return.
 */
package com.pelvorix.android.pop.netfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A cloud drive reached over the network. Every call names the account (the drive's server key)
 * and the user signed in to it; paths are the drive's own, "/" being its root.
 */
public interface INetFileSystem {

    void setPrivateContent(String key, String secret, Object privateContent);

    boolean isPagingSupported();

    String getLastErrorString(String httpCode);

    /** Where the drive keeps its sign-in config and file cache. */
    void setConfigDir(String basePath, String name);

    /** The children of a folder by name, or null when it can't be listed. */
    Map<String, NetFileInfo> listFiles(String account, String username, String path, boolean refresh,
            INetRefreshCallback callback, HashMap<String, Object> parameters);

    boolean exists(String account, String username, String path, boolean refresh);

    boolean createFile(String account, String username, String path, boolean folder);

    boolean deleteFile(String account, String username, String path);

    boolean renameFile(String account, String username, String path, String newName);

    boolean copyFile(String account, String username, String path, String newName);

    boolean moveFile(String account, String username, String path, String newName);

    NetFileInfo getFileInfo(String account, String username, String path, boolean refresh);

    long getFileLength(String account, String username, String path);

    InputStream getFileInputStream(String account, String username, String path, long seek);

    OutputStream getFileOutputStream(String account, String username, String path, long size, boolean append);

    boolean mkDirs(String account, String username, String path);

    boolean isDir(String account, String username, String path);

    long getLeftSpaceSize(String account, String username, String path);

    InputStream getThumbnail(String account, String username, String path);

    String createShare(String account, String username, String path, HashMap<String, Object> parameters);

    boolean removeShare(String account, String username, String path, HashMap<String, Object> parameters);

    /** The page where the user signs in. */
    String getOAuthLoginUrl();

    boolean getRegisterPrepareInfo(Object[] properties);

    int register(String account, String code, Object[] properties);

    /** Trades the sign-in code for tokens; the signed-in user's name, or null. */
    String getUserLoginName(String code);

    boolean addServer(String account, String user);

    void delServer(String account, String username);
}
