/*
 * Static helpers that run file operations on SMB paths through jcifs. Most methods first pass the
 * caller's path through withCredentials, build an SmbFile from the result and translate
 * SmbException and MalformedURLException into FileSystemException. Paths stored in entries or
 * shown in errors keep the caller's form, or have their credentials removed. Listing and ranged
 * reads consult the current Task, for cancellation and for reporting errors. Streams come from
 * jcifs classes or from SmbRandomInputStream and SmbOffsetOutputStream.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileProperties;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileExistException;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

public class SmbFiles
{
    /**
     * A path without '@' passes through untouched. Otherwise the username, password and domain are
     * pulled out and stripped from the URL. They are then put back, each passed through
     * SmbCredentialEncoder, at PathUtils' insert position as 'domain;user:password@', leaving out
     * 'domain;' or ':password' when null. For example, user bob with no domain and no password
     * gives 'bob@'. An empty username yields the URL with its credentials removed.
     */
    public static String withCredentials(String path) {
        if(path.indexOf("@") == -1) {
            return path;
        }
        String username = PathUtils.getUsername(path);
        String password = PathUtils.getPassword(path);
        String domain = PathUtils.getDomain(path);
        String workurl = PathUtils.removeCredentials(path);
        StringBuffer workurlf = new StringBuffer(workurl);
        if (!StringUtils.isEmpty((CharSequence) username)) {
            if (domain == null) {
                workurlf.insert(PathUtils.getCredentialInsertPosition(workurl), SmbCredentialEncoder.encode(username)
                        + (password == null ? "" : (":" + SmbCredentialEncoder.encode(password))) + "@");
            } else {
                workurlf.insert(PathUtils.getCredentialInsertPosition(workurl), SmbCredentialEncoder.encode(domain) + ";" + SmbCredentialEncoder.encode(username)
                        + (password == null ? "" : (":" + SmbCredentialEncoder.encode(password))) + "@");
            }
        }
        return workurlf.toString();
    }

    // No smb URL handler is registered: SmbFile builds its URLs with jcifs's own handler, and the
    // registration puts jcifs's NTLM http handler in front of every http URL of the process,
    // which cannot open any connection.

    public static List<FileSystemEntry> listDirectory(String path, FileSystemEntryFilter filter) throws FileSystemException {
        // Returns null when the path is missing or is not a directory, or when the task's
        // checkPauseAndCancel reports true partway through. Otherwise it returns the children the
        // filter accepts.
        List<FileSystemEntry> entries = new LinkedList();
        try {
            String smbUrl = withCredentials(path);

            SmbFile file = new SmbFile(smbUrl);

            String baseName;
            if (file.exists() && file.isDirectory()) {
                // The task is looked up once, before listing, and null means no cancellation
                // checks are made.
                Task task = Task.currentTask();
                SmbFile[] children = file.listFiles();
                if (children != null) {
                    SmbFile[] childArray = children;
                    int count = children.length;

                    for(int index = 0; index < count; ++index) {
                        SmbFile sf = childArray[index];
                        // Checked before each child so a long listing stops promptly; the entries
                        // gathered so far are discarded.
                        if (task != null && task.checkPauseAndCancel()) {
                            return null;
                        }

                        if (sf != null) {
                            baseName = sf.getName();
                            // The child path is the caller's path plus the jcifs name, which ends
                            // in '/' for directories, so the join forms a child path only when the
                            // caller's path already ends in '/'.
                            FileSystemEntry fe = new JcifsFileEntry(sf, path + baseName);
                            if (filter.accept(fe)) {
                                entries.add(fe);
                            }
                        }
                    }
                }

                return entries;
            } else {
                return null;
            }
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (Throwable e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Returns true only when it created something; an existing entry of either kind gives false
     * without checking its type.
     */
    public static boolean createEntry(String filename, boolean isDir) throws FileSystemException {
        try {
            filename = withCredentials(filename);

            SmbFile smbFile = new SmbFile(filename);

            if (isDir) {
                if (!smbFile.exists()) {
                    smbFile.mkdir();
                    return true;
                }
            } else if (!smbFile.exists()) {
                smbFile.createNewFile();
                return true;
            }

            return false;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean exists(String smbFile) throws FileSystemException {
        try {
            smbFile = withCredentials(smbFile);

            return (new SmbFile(smbFile)).exists();
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean delete(Context context, String smbFile) throws FileSystemException {
        try {
            smbFile = withCredentials(smbFile);

            SmbFile smb = new SmbFile(smbFile);
            // A missing file gives false rather than an error.
            if (!smb.exists()) {
                return false;
            } else {
                smb.delete();
                return true;
            }
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean rename(String oldSmbFile, String newSmbFile) throws FileSystemException, FileExistException {
        try {
            String oldUrl = withCredentials(oldSmbFile);

            SmbFile oldFile = new SmbFile(oldUrl);
            // A missing source becomes a wrapped FileNotFoundException and an existing target a
            // FileExistException, so renameTo is reached only when the target did not exist at the
            // check.
            if (!oldFile.exists()) {
                throw new FileSystemException(new FileNotFoundException(PathUtils.removeCredentials(oldSmbFile)));
            } else {
                String newUrl = withCredentials(newSmbFile);

                SmbFile newFile = new SmbFile(newUrl);
                if (newFile.exists()) {
                    throw new FileExistException(PathUtils.removeCredentials(oldSmbFile));
                } else {
                    oldFile.renameTo(newFile);
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean makeDirectories(String smbDir) throws FileSystemException
    {
        try
        {
            smbDir = withCredentials(smbDir);

            SmbFile file = new SmbFile(smbDir);
            // An existing directory is left alone, so the result is true whenever no exception
            // escapes.
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        catch (SmbException e)
        {
            throw new FileSystemException(e);
        }
        catch (MalformedURLException e)
        {
            throw new FileSystemException(e);
        }
        return true;
    }

    public static long fileSize(String file) throws FileSystemException
    {
        try
        {
            String smbUrl = withCredentials(file);

            SmbFile smbFile = new SmbFile(smbUrl);
            if (!smbFile.exists())
            {
                throw new FileNotFoundException(PathUtils.removeCredentials(file));
            }

            long s = 0;
            // Directories report size 0; only plain files have their length read.
            if (smbFile.isFile())
            {
                s = smbFile.length();
            }

            return s;
        }
        catch (SmbException e)
        {
            throw new FileSystemException(e);
        }
        catch (FileNotFoundException e)
        {
            throw new FileSystemException(e);
        }
        catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean isDirectory(String smbDir) throws FileSystemException
    {
        try {
            smbDir = withCredentials(smbDir);

            SmbFile smbFile = new SmbFile(smbDir);
            // A missing path gives false instead of an error.
            if (!smbFile.exists()) {
                return false;
            }
            return smbFile.isDirectory();
        }catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
        catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean move(String srcFolder, String targetFolder) throws FileSystemException {
        try {
            srcFolder = withCredentials(srcFolder);

            SmbFile srcFile = new SmbFile(srcFolder);
            if (!srcFile.exists()) {
                return false;
            }
            String targetPath = targetFolder;
            // An empty targetFolder makes charAt throw StringIndexOutOfBoundsException, which
            // propagates unwrapped. Otherwise the target is given a trailing '/', and the source
            // is used as given.
            if (targetPath.charAt(targetPath.length() - 1) != '/') {
                targetPath = targetPath + "/";
            }

            targetPath = withCredentials(targetPath);

            SmbFile dstFile = new SmbFile(targetPath);
            if (dstFile.exists()) {
                // move the source aside first, then replace the existing target with it
                String parentPath = PathUtils.getParentPath(targetFolder);
                String baseName = PathUtils.getFileName(targetFolder);
                // The aside name is the target's base name followed by the current milliseconds
                // cast to int, which may be negative, placed under the target's parent; for
                // example, parent p and name a give p/a followed by that number and '/'.
                String toFile = parentPath + "/" + baseName + (int) System.currentTimeMillis() + "/";
                SmbFile toFileObj = new SmbFile(toFile);
                srcFile.renameTo(toFileObj);
                dstFile.delete();
                srcFile = toFileObj;
            }

            // Runs in both cases, moving either the original source or the renamed copy once the
            // old target has been deleted.
            srcFile.renameTo(dstFile);
            return true;
        }catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
        catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Returns null for a missing path. Directories get the jcifs type and counts of their children
     * tallied by isDirectory, while plain files get the type name 'File' and their size. The
     * NullPointerException catch also wraps failures such as a null child in the listing.
     */
    public static FileProperties getFileInfo(String path) throws FileSystemException {
        try {
            String smbUrl = withCredentials(path);

            SmbFile smbFile = new SmbFile(smbUrl);
            if (!smbFile.exists()) {
                return null;
            }

            // The result keeps the caller's path, not the URL with credentials.
            FileProperties ret = new FileProperties(path);
            ret.directory = smbFile.isDirectory();
            if (ret.directory) {
                ret.setFileType(smbFile.getType());
                int fileCount = 0;
                int folderCount = 0;
                SmbFile[] children = smbFile.listFiles();
                if (children != null) {
                    SmbFile[] childArray = children;
                    int count = children.length;

                    for(int index = 0; index < count; ++index) {
                        SmbFile file = childArray[index];
                        if (!file.isDirectory()) {
                            ++folderCount;
                        } else {
                            ++fileCount;
                        }
                    }
                }

                ret.fileCount = folderCount;
                ret.folderCount = fileCount;
            } else {
                ret.typeName = "File";
                ret.fileSize = smbFile.length();
            }

            ret.lastModified = smbFile.lastModified();
            ret.createTime = smbFile.createTime();
            ret.canRead = smbFile.canRead();
            ret.canWrite = smbFile.canWrite();
            ret.hidden = smbFile.isHidden();
            return ret;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (NullPointerException e) {
            throw new FileSystemException(e);
        }
    }

    @SuppressWarnings("resource")
	public static InputStream openInputStreamAt(String sPath, long startAt) {
        try {
            if (startAt == 0) {
                return openInputStream(sPath);
            } else {
                String smbUrl = withCredentials(sPath);

                SmbFile smbFile = new SmbFile(smbUrl);
                Task task = Task.currentTask();
                if (!smbFile.exists()) {
                    if (task != null) {
                        task.setResult(2, new TaskResult.TaskError(sPath, null));
                    }

                    return null;
                } else if (startAt > smbFile.length()) {
                    if (task != null) {
                        task.setResult(10, new TaskResult.TaskError("offset > filesize", null));
                    }

                    return null;
                } else {
                    SmbRandomAccessFile raf = new SmbRandomAccessFile(smbFile, "r");
                    if (startAt != 0) {
                        raf.seek(startAt);
                    }

                    // SmbRandomInputStream receives the already-positioned file together with its
                    // total length.
                    return new SmbRandomInputStream(raf, smbFile.length());
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static InputStream openInputStream(String filepath) throws FileSystemException {
        try {
            filepath = withCredentials(filepath);

            return new SmbFileInputStream(filepath);
        } catch (Exception e) {
            // Any failure, including a missing file, becomes a FileSystemException carrying only
            // the message.
            throw new FileSystemException(e.getMessage());
        }
    }

    public static OutputStream openOutputStreamAt(String sPath, long startAt) throws FileSystemException {
        // Offset 0 goes to openOutputStream, which writes through SmbFileOutputStream from the
        // start; any other offset uses SmbOffsetOutputStream on the same file.
        if (startAt == 0) {
            return openOutputStream(sPath);
        } else {
            try {
                sPath = withCredentials(sPath);

                SmbFile smbFile = new SmbFile(sPath);
                return new SmbOffsetOutputStream(smbFile, startAt);
            } catch (Exception e) {
                throw new FileSystemException(e);
            }
        }
    }

    public static OutputStream openOutputStream(String filepath) throws FileSystemException {
        try {
            filepath = withCredentials(filepath);

            return new SmbFileOutputStream(filepath);
        } catch (Exception e) {
            throw new FileSystemException(e.getMessage());
        }
    }

    /**
     * Returns null only for a malformed URL; SMB errors while reading attributes are handled
     * inside JcifsFileEntry.
     */
    public static FileSystemEntry getFileEntry(String filepath) {
        try {
            String smbUrl = withCredentials(filepath);

            return new JcifsFileEntry(new SmbFile(smbUrl), filepath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void applyModifiedTime(String path, FileSystemEntry fileEntry) throws FileSystemException {
        try {
            path = withCredentials(path);

            SmbFile smbFile = new SmbFile(path);
            // Only the modification time is copied; the entry's other attributes are not applied.
            smbFile.setLastModified(fileEntry.getLastModified());
        }catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
        catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }
}
