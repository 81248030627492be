package es;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileProperties;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemException;
import com.file.android.filemanaget.R;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.smbj.common.SMBApiException;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.transport.TransportException;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.session.Session;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.analysis.DiskShare;
import app.analysis.SmbDirectory;
import app.analysis.SmbFileEntry;
import app.analysis.SmbFileInfo;
import app.analysis.SmbInputStream;
import app.analysis.SmbWriteStream;
import app.analysis.Task;
import app.analysis.TaskResult;
import jcifs.smb.FileEntry;
import jcifs.smb.SmbException;

public class SmbFileSystem {


    public static String buildUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        String username = PathUtils.getUsername(path);
        String password = PathUtils.getPassword(path);
        String domain = PathUtils.getDomain(path);
        String host = PathUtils.getHost(path);

        StringBuilder cifsUrl = new StringBuilder("smb://");
        if (domain != null) {
            cifsUrl.append(domain);
            cifsUrl.append(';');
        }
        cifsUrl.append(username);
        cifsUrl.append(':');
        cifsUrl.append(PathUtils.encodePassword(password));
        cifsUrl.append('@');
        cifsUrl.append(host);
        cifsUrl.append('/');
        return cifsUrl.toString();
    }

    private static String getShareName(String smbUrl) {
        StringBuilder sb = new StringBuilder(smbUrl);
        int index = sb.indexOf("/", 6);
        String shareAndPath = null;
        if (index != -1) {
            shareAndPath = sb.substring(index);
        }
        // A URL with no slash after the host, or one ending right after the host's slash, has no
        // share.
        if (TextUtils.isEmpty(shareAndPath) || shareAndPath.equals("/")) {
            AppLog.logError("SMB", "no find the share name!");
            return "";
        }

        String shareName = "";
        String[] pathSegment = shareAndPath.split("/");
        if (pathSegment.length == 0) {
            AppLog.logError("SMB", "no find the share name!");
            return "";
        }

        // Leading empty segments come from the slash at the start of shareAndPath, and doubled
        // slashes add more, so empty segments are skipped.
        for (int i = 0; i < pathSegment.length; i++) {
            shareName = pathSegment[i];
            if (!TextUtils.isEmpty(shareName)) {
                AppLog.logError("SMB", "find the share name:" + shareName);
                return shareName;
            }
        }

        AppLog.logError("SMB", "no find the share name!");
        return "";
    }

    /**
     * Splits a URL from buildUrl into the fields getSession needs to connect and authenticate. A
     * missing domain becomes "?", so the AuthenticationContext never receives a null domain.
     */
    private static ConnectionInfo parseUrl(String smbUrl) {
        String username = PathUtils.getUsername(smbUrl);
        String password = PathUtils.getPassword(smbUrl);
        String domain = PathUtils.getDomain(smbUrl);
        String host = PathUtils.getHost(smbUrl);

        StringBuilder sb = new StringBuilder(smbUrl);
        int index = sb.indexOf("/", 6);
        String shareAndPath = null;
        if (index != -1) {
            shareAndPath = sb.substring(index);
        }
        ConnectionInfo info = new ConnectionInfo();
        info.host = host;
        info.path = shareAndPath;
        info.domain = domain != null ? domain : "?";
        info.user = username;
        info.password = password;

        return info;
    }

    /**
     * Plain holder for the parsed parts of a server URL, filled only by parseUrl.
     */
    private static class ConnectionInfo {

        public String host = null;
        public String domain = null;
        public String user = null;
        public String password = null;
        public String path = null;
    }

    /**
     * SMB paths inside a share use backslashes, so "a/b/c.txt" becomes "a\b\c.txt".
     */
    private static String toWindowsPath(String path) {
        return path.replace('/', '\\');
    }


    /**
     * Sessions are keyed by the URL from buildUrl, so every path on the same host with the same
     * domain, user and password shares one session. All access to this map goes through
     * getSession, which is synchronized.
     */
    private static Map<String, Session> sessionCache = new HashMap<>();

    /**
     * Returns a cached session when its connection is still up. Otherwise it connects to the host,
     * authenticates and stores the new session under the buildUrl key. A stale entry stays in the
     * map until a successful login replaces it.
     */
    private static synchronized Session getSession(String smbUrl) throws IOException {
        String cifs = buildUrl(smbUrl);
        //parse smb URL
        ConnectionInfo info = parseUrl(cifs);
        Session res = sessionCache.get(cifs);
        if (res != null) {
            // A session whose transport has dropped cannot be reused, so it is discarded and a new
            // connection is made.
            if (!res.getConnection().isConnected()) {
                //连接是否断开
                AppLog.logError("SMB", "close session due to connection exception");
                res = null;
            }
        }

        if (res == null) {
            AppLog.logError("SMB", "new create session");
            SmbConnector connector = new SmbConnector();

            Connection connection = null;


            // try to connect up to three times
            IOException exception = null;
            // Up to three connection attempts are made; the loop stops at the first success. Only
            // the last failure is kept and rethrown, wrapped in an IOException.
            for (int i = 0; i < 3; i++) {
                try {
                    connection = connector.connect(info.host);
                    break;

                } catch (IOException e) {
                    e.printStackTrace();
                    exception = new IOException(e);
                    AppLog.logError("SMB", "重连接...:" + i);
                }

            }

            if (connection == null) {
                throw exception;
            }
            AppLog.logError("SMB", "成功连接协商！！！");

            // An empty char array stands in for a missing password, because toCharArray cannot be
            // called on null.
            char[] password;
            if (info.password != null) {
                password = info.password.toCharArray();
            } else {
                password = new char[0];
            }
            AuthenticationContext aContext = new AuthenticationContext(info.user, password, info.domain);
            try {
                // The session is cached only after authentication succeeds, so a failed login
                // leaves no new entry behind.
                res = connection.authenticate(aContext);
                sessionCache.put(cifs, res);
            } catch (NtlmException e) {
                AppLog.logError("SMB", "但是登录失败！！！");
                throw e;
            }
            //report event
            EventReporter.getInstance().logEventValue("SMB2", "success");
            AppLog.logError("smb2", "reportEvent");
        } else {
            AppLog.logError("SMB", "get cached session");
        }
        return res;
    }


    /**
     * Opens the share named in the URL on the cached session and wraps it in the app's DiskShare.
     * Each call connects the share again, and the caller uses the returned object for one
     * operation.
     */
    public static synchronized DiskShare getShare(String smbUrl) throws IOException {
        String shareName = getShareName(smbUrl);
        return new DiskShare((com.hierynomus.smbj.share.DiskShare) getSession(smbUrl).connectShare(shareName));
    }

    /**
     * Returns true once a session is obtained. Connection failures propagate as IOException, and
     * authentication failures as NtlmException, so there is no false result for a server that
     * cannot be reached.
     */
    public static boolean isSmb2(String smbUrl) throws IOException {
        if (TextUtils.isEmpty(smbUrl)) {
            return false;
        }
        Session session = null;
        try {
            AppLog.logError("SMB", "judge smb2 for:" + PathUtils.getHost(smbUrl));
            session = getSession(smbUrl);
        } catch (NtlmException e) {
            AppLog.logError("SMB", FexApplication.getInstance().getResources().getString(R.string.auth_failed));
            throw e;
        }
        boolean result = (session != null);
        if (result) {
            AppLog.logError("SMB", "支持SMB2！！！");
        }
        return result;
    }

    /**
     * Lists the shares on a server through SmbShareOperator and returns each as a SmbFileEntry
     * whose path is the server URL plus the share name. NtlmException propagates. Any other
     * failure, including a nonzero listing status, is printed and the method returns null rather
     * than an empty list.
     */
    private static List<FileSystemEntry> listShares(String smbUrl) {
        if (TextUtils.isEmpty(smbUrl)) {
            return Collections.emptyList();
        }
        ShareOperator share = null;
        try {
            Session session = getSession(smbUrl);
            String serverIp = PathUtils.getHost(smbUrl);
            DirectoryListing result = new DirectoryListing(serverIp);
            share = new SmbShareOperator(serverIp, session);
            share.execute(result);
            // A nonzero status is turned into an SmbException, which the generic catch below
            // handles, so the caller gets null.
            if (result.status != 0) {
                throw new SmbException(result.status, true);
            } else {
                FileEntry[] entries = result.getEntries();
                List<FileSystemEntry> shares = new ArrayList<FileSystemEntry>();
                AppLog.logError("SMB", "entry num:" + entries.length);
                for (FileEntry entry : entries) {
                    AppLog.logError("SMB", "entry:" + entry.getType());
                    AppLog.logError("SMB", "entry:" + entry.getName());
                    AppLog.logError("SMB", "entry:" + entry);
                    // Only entries whose type is 8 are kept; all other entry types are skipped.
                    if (entry.getType() != 8) {
                        // not share
                        continue;
                    }
                    //将获取的共享文件 封装成fileobject 列表
                    String name = entry.getName();
                    String path = smbUrl + name;
                    SmbFileEntry fileObject = new SmbFileEntry(path, true);
                    shares.add(fileObject);
                }
                return shares;
            }
        } catch (NtlmException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The operator is closed in the finally block whether listing succeeds or fails; a
            // failure while closing is only printed.
            if (share != null) {
                try {
                    share.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * 列取 共享块目录下
     *
     * @param smbUrl 共享块目录路径
     * @return 列取的文件列表
     */
    private static List<FileSystemEntry> listShareRoot(String smbUrl) throws IOException {
        if (TextUtils.isEmpty(smbUrl)) {
            return Collections.emptyList();
        }

        // Passing a null path to list gives the entries at the top of the share. Each child URL is
        // the share-root URL, which ends in "/", with the entry name appended.
        DiskShare share = getShare(smbUrl);
        List<SmbFileInfo> shareFiles = share.list((String) null);
        List<FileSystemEntry> files = new ArrayList<FileSystemEntry>(shareFiles.size());
        for (SmbFileInfo file : shareFiles) {
            String name = file.getName();
            String path = smbUrl + name;
            SmbFileEntry fileObject = new SmbFileEntry(file, path);
            files.add(fileObject);
        }
        return files;
    }

    /**
     * Chooses a listing route by URL depth: server URLs list shares, share roots list the top of
     * the share, and deeper URLs list a folder. Only the folder route applies the filter and
     * checks the current task for pause or cancel, returning null when the task is cancelled.
     */
    public static List<FileSystemEntry> listFiles(String smbUrl, FileSystemEntryFilter filter) {
        if (TextUtils.isEmpty(smbUrl)) {
            return Collections.emptyList();
        }
        AppLog.logError("SMB2", "call listFiles");
        //重构URL
        String cifsUrl = buildUrl(smbUrl);
        List<FileSystemEntry> list = new LinkedList<FileSystemEntry>();
        try {
            //smbUrl为共享服务目录
            if (smbUrl.equals(cifsUrl)) {
                return listShares(cifsUrl);
            }

            //共享文件目录名
            String shareName = getShareName(smbUrl);

            if (TextUtils.isEmpty(shareName)) {
                //作为共享服务返回列取
                return listShares(cifsUrl);
            }

            //共享文件路径
            String shareRoot = cifsUrl + shareName + "/";

            AppLog.logError("SMB", "path:" + smbUrl + ", sharePath:" + shareRoot);

            // Both "…/share" and "…/share/" count as the share root.
            if (smbUrl.equals(shareRoot) || (smbUrl + "/").equals(shareRoot)) {
                return listShareRoot(shareRoot);
            }

            //共享内的路径
            String realPath = toWindowsPath(smbUrl.substring(shareRoot.length()));
            //判断是否以"\"结尾
            if (realPath.endsWith("\\")) {
                realPath = realPath.substring(0, realPath.length() - 1);
            }

            AppLog.logError("SMB", "path:" + smbUrl + ", real path:" + realPath);

            /*
             * 获取文件属性
             */
            DiskShare share = getShare(smbUrl);
            // Attributes are read first so that a file URL returns an empty list instead of
            // failing when it is opened as a directory.
            SmbFileInfo fileInfo = share.getFileInfo(realPath);
            AppLog.logError("SMB", "属性！" + fileInfo);
            EnumSet<FileAttributes> fileAttributesSet = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getAttributes(), FileAttributes.class);
            if (!fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                //非目录返回空集合
                AppLog.logError("SMB", "不是目录！" + realPath);
                return Collections.emptyList();
            }

            // The directory is opened with list and read-attribute access only. It allows read,
            // write and delete sharing, so other handles on the folder do not block the listing,
            // and FILE_OPEN requires the folder to exist.
            SmbDirectory listedDirectory = share.openDirectory(realPath,
                    EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES),
                    EnumSet.of(SMB2ShareAccess.FILE_SHARE_DELETE, SMB2ShareAccess.FILE_SHARE_WRITE,
                            SMB2ShareAccess.FILE_SHARE_READ),
                    SMB2CreateDisposition.FILE_OPEN
            );
            List<SmbFileInfo> fileInfoList;
            try {
                // The handle is closed in finally, so it is released even when listing throws.
                fileInfoList = listedDirectory.list();
            } finally {
                listedDirectory.close();
            }

            // Task.currentTask may be null when no task is running, and then no pause or cancel
            // checks are made.
            Task task = Task.currentTask();

            if (fileInfoList != null) {
                for (SmbFileInfo info : fileInfoList) {
                    if (task != null) {
                        if (task.checkPauseAndCancel()) {
                            return null;
                        }
                    }

                    if (info == null) {
                        continue;
                    }
                    // Child URLs are smbUrl plus the name with no separator added, so a folder URL
                    // that ends in "/" yields well-formed children.
                    SmbFileEntry object = new SmbFileEntry(info, smbUrl + info.getName());
                    if (filter.accept(object)) {
                        list.add(object);
                    }
                }
            }
        } catch (NtlmException e) {
            throw e;
        } catch (Throwable e) {
            throw new FileSystemException(e);
        }
        return list;
    }

    public static String getRelativePath(String smbUrl) {
        if (TextUtils.isEmpty(smbUrl)) {
            return null;
        }
        String cifsUrl = buildUrl(smbUrl);
        if (TextUtils.isEmpty(cifsUrl)) {
            return null;
        }
        String shareName = getShareName(smbUrl);
        if (TextUtils.isEmpty(shareName)) {
            //没有指定共享文件夹
            return null;
        }
        String sharePath = cifsUrl + shareName + "/";
        String slashUrl = smbUrl;
        // A trailing slash is added before the comparison so that "…/share" and "…/share/" are
        // both treated as the share root.
        if (!slashUrl.endsWith("/")) {
            slashUrl = slashUrl + "/";
        }
        if (slashUrl.equals(sharePath)) {
            //smburl不需要相对路径
            AppLog.logError("SMB2", "no relative path!!");
            return null;
        }
        String realPath = toWindowsPath(smbUrl.substring(sharePath.length()));
        //判断是否以"\"结尾
        if (realPath.endsWith("\\")) {
            realPath = realPath.substring(0, realPath.length() - 1);
        }
        AppLog.logError("SMB2", "path:" + smbUrl + ", sharePath:" + sharePath + ", realPath:" + realPath);
        return realPath;
    }


    /**
     * Returns false without changing anything when a folder or file already exists at the path.
     * Otherwise it creates one and returns true. Every exception is wrapped in
     * FileSystemException.
     */
    public static boolean createFile(String smbUrl, boolean isDirectory) {
        AppLog.logError("SMB2", "call createFile");
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            if (isDirectory) {
                //目录存在直接返回false
                if (share.folderExists(filePath)) {
                    AppLog.logError("SMB", "目录已经存在：" + filePath);
                    return false;
                }
                share.mkdir(filePath);
            } else {
                //文件存在直接返回false
                if (share.fileExists(filePath)) {
                    AppLog.logError("SMB", "文件已经存在：" + filePath);
                    return false;
                }
                share.createFile(filePath);
            }
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
        return true;
    }

    //是否存在

    public static boolean exists(String smbUrl) {
        AppLog.logError("SMB2", "call exists");
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            SmbFileInfo fileInfo = share.getFileInfo(filePath);
            EnumSet<FileAttributes> fileAttributesSet = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getAttributes(), FileAttributes.class);
            if (fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                return share.folderExists(filePath);
            } else {
                return share.fileExists(filePath);
            }
        } catch (SMBApiException e) {
            NtStatus status = e.getStatus();
            boolean notExists = status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue()
                    || status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue();
            if (!notExists) {
                return false;
            }
            return false;
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }


    //执行删除
    public static boolean deleteFile(Context context, String smbUrl) {
        AppLog.logError("SMB2", "call deleteFile");
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            SmbFileInfo fileInfo = share.getFileInfo(filePath);
            EnumSet<FileAttributes> fileAttributesSet = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getAttributes(), FileAttributes.class);
            if (fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                //目录不存在直接返回false
                if (!share.folderExists(filePath)) {
                    AppLog.logError("SMB", "文件夹不存在：" + smbUrl);
                    return false;
                }
                share.deleteFolder(filePath,true);
            } else {
                //文件不存在直接返回false
                if (!share.fileExists(filePath)) {
                    AppLog.logError("SMB", "文件不存在：" + filePath);
                    return false;
                }
                share.deleteFile(filePath);
            }
        } catch (SMBApiException e) {
            NtStatus status = e.getStatus();
            boolean notExists = status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue()
                    || status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue();
            if (!notExists) {
                return false;
            }
            return false;
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
        return true;
    }

    //重命名
    public static boolean renameFile(String srcSmbUrl, String dstSmbUrl) {
        AppLog.logError("SMB2", "call renameFile");
        try {
            String srcFilePath = getRelativePath(srcSmbUrl);
            String dstFilePath = getRelativePath(dstSmbUrl);
            DiskShare share = getShare(srcSmbUrl);
            SmbFileInfo fileInfo = share.getFileInfo(srcFilePath);
            EnumSet<FileAttributes> fileAttributesSet = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getAttributes(), FileAttributes.class);
            if (fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                //目录不存在抛出异常
                if (!share.folderExists(srcFilePath)) {
                    AppLog.logError("SMB", "文件夹不存在：" + srcSmbUrl);
                    throw new FileSystemException(new FileNotFoundException(srcSmbUrl));
                }
            } else {
                //文件不存在抛出异常
                if (!share.fileExists(srcFilePath)) {
                    AppLog.logError("SMB", "文件不存在：" + srcSmbUrl);
                    throw new FileSystemException(new FileNotFoundException(srcSmbUrl));
                }
            }
            share.rename(srcFilePath, dstFilePath);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
        return true;
    }

    //创建文件夹
    public static boolean mkDirs(String smbUrl) {
        AppLog.logError("SMB2", "call mkDirs");
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            if (!share.folderExists(filePath)) {
                share.mkdir(filePath);
            }
            return true;
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Returns 0 for a folder or when no file exists at the path; otherwise it returns the size
     * read from the attribute query.
     */
    public static long getFileLength(String smbUrl) {
        AppLog.logError("SMB2", "call getFileLength");
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            SmbFileInfo fileInfo = share.getFileInfo(filePath);
            EnumSet<FileAttributes> fileAttributesSet = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getAttributes(), FileAttributes.class);
            if (fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                //目录返回0
                return 0;
            } else if (share.fileExists(filePath)) {
                return fileInfo.getSize();
            }
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
        return 0;
    }

    /**
     * True only when the server reports the directory attribute; a path that cannot be resolved
     * throws instead of returning false.
     */
    public static boolean isDirectory(String smbUrl) {
        AppLog.logError("SMB2", "call isDir");
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            SmbFileInfo fileInfo = share.getFileInfo(filePath);
            EnumSet<FileAttributes> fileAttributesSet = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getAttributes(), FileAttributes.class);
            return fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    //获取文件属性
    public static FileProperties getFileInfo(String smbUrl) {
        AppLog.logError("SMB2", "call getFileInfo");
        try {
            String filePath = getRelativePath(smbUrl);
            FileProperties entry = new FileProperties(smbUrl);
            DiskShare share = getShare(smbUrl);
            SmbFileInfo fileInfo = share.getFileInfo(filePath);
            EnumSet<FileAttributes> fileAttributesSet = EnumWithValue.EnumUtils.toEnumSet(fileInfo.getAttributes(), FileAttributes.class);
            entry.fullPath = fileInfo.getPath();
            entry.lastModified = fileInfo.getLastModified();
            entry.canRead = true;
            entry.canWrite = !fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_READONLY);
            entry.hidden = fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_HIDDEN);
            entry.directory = fileAttributesSet.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
            if (entry.directory) {
                SmbDirectory directory = share.openDirectory(filePath,
                        EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES),
                        EnumSet.of(SMB2ShareAccess.FILE_SHARE_DELETE, SMB2ShareAccess.FILE_SHARE_WRITE,
                                SMB2ShareAccess.FILE_SHARE_READ),
                        SMB2CreateDisposition.FILE_OPEN
                );
                // Children with the directory bit count as folders, and those with the archive bit
                // count as files; a child with neither bit is not counted.
                for (SmbFileInfo info : directory.list()) {
                    EnumSet<FileAttributes> attr = EnumWithValue.EnumUtils.toEnumSet(info.getAttributes(), FileAttributes.class);
                    if (attr.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                        entry.folderCount++;
                    } else if (attr.contains(FileAttributes.FILE_ATTRIBUTE_ARCHIVE)) {
                        entry.fileCount++;
                    }
                }
                directory.close();
            } else {
                // Only files get a type name and a size; for a folder these stay at whatever
                // FileProperties sets by default.
                entry.typeName = "File";
                entry.fileSize = fileInfo.getSize();
            }
            return entry;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    //获取smbFileInputStreamAt
    public static InputStream getFileInputStreamAt(String smbUrl, long offset, long length) {
        AppLog.logError("SMB2", "call getFileInputStream, offset:" + offset);
        InputStream smbInputStreamAt = null;
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            Task task = Task.currentTask();

            SmbFileInfo fileInfo = share.getFileInfo(filePath);
            if (offset > fileInfo.getSize()) {
                if (task != null) {
                    task.setResult(10, new TaskResult.TaskError("offset > filesize", null));
                }
                return smbInputStreamAt;
            }
            // A length of -1 means "use the file size". For example, a 500-byte file read at
            // offset 100 gets length 500.
            if (length == -1) {
                length = fileInfo.getSize();
            }

            smbInputStreamAt = new SmbInputStream(share,filePath,offset,length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smbInputStreamAt;
    }

    //获取smbFileInputStream
    public static InputStream getFileInputStream(String smbUrl, long offset) {
        AppLog.logError("SMB2", "call getFileInputStream, offset:" + offset);
        return getFileInputStreamAt(smbUrl, offset, -1);
    }

    //获取smbFileOutputStreamAt
    public static OutputStream getFileOutputStreamAt(String smbUrl, long offset) {
        AppLog.logError("SMB2", "call getFileOutputStream, offset:" + offset);
        try {
            String filePath = getRelativePath(smbUrl);
            DiskShare share = getShare(smbUrl);
            return new SmbWriteStream(share,filePath,offset);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    //获取smbFileOutputStream
    public static OutputStream getFileOutputStream(String smbUrl) {
        try {
            return getFileOutputStreamAt(smbUrl, 0);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }


    //获取的SMB 文件对象
    public static FileSystemEntry getFileObject(String smbUrl) {
        AppLog.logError("SMB2", "call getFileObject:" + smbUrl);
        try {
            //文件相对path
            String filePath = getRelativePath(smbUrl);
            if(filePath==null){
                //没有相对路径时作为共享目录对象返回
                return new SmbFileEntry(smbUrl,true);
            }
            DiskShare share = getShare(smbUrl);
            SmbFileInfo fileInfo = share.getFileInfo(filePath);
            SmbFileEntry fileObject = new SmbFileEntry(fileInfo,smbUrl);
            return fileObject;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (TransportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //只记录调用，不做调整
    public static void adjustDestFileProperties(String dstSmbUrl, FileSystemEntry srcFileObject) {
        AppLog.logError("SMB2", "call adjustDestFileProperites");
    }

}
