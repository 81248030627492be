package app.analysis;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.NamedFileEntry;

import org.apache.commons.net.ftp.FTPFile;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FTP servers, "ftp://[user:password@]host[:port]/path", through the clients of
 * FtpConnectionPool. Without a user the login is anonymous.
 */
public class FtpFileSystem implements FileSystem {

    private interface Call<T> {
        T run(FtpConnectionPool.FtpClientSession client, String remote) throws IOException;
    }

    /** Runs one call with a pooled client; a client that failed is dropped. */
    private static <T> T call(String path, Call<T> call) {
        FtpConnectionPool pool = FtpConnectionPool.getInstance();
        FtpConnectionPool.FtpClientSession client = null;
        try {
            client = pool.acquire(path);
            return call.run(client, FtpConnectionPool.getRemotePath(path));
        } catch (IOException e) {
            if (client != null) {
                client.broken = true;
            }
            throw new FileSystemException(e);
        } finally {
            if (client != null) {
                pool.release(client);
            }
        }
    }

    private static String asFolder(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    @Override
    public FileSystemEntry getFile(final String path) {
        final String remote = FtpConnectionPool.getRemotePath(path);
        if (remote.equals("/")) {
            return new NamedFileEntry(path);
        }
        final String name = PathUtils.getFileName(remote);
        return call(PathUtils.getParentPath(path), new Call<FileSystemEntry>() {
            @Override
            public FileSystemEntry run(FtpConnectionPool.FtpClientSession client, String parent) throws IOException {
                for (FTPFile file : client.listFiles(parent)) {
                    if (file != null && name.equals(file.getName())) {
                        return new FtpFileInfo(file, path, null);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, final FileSystemEntryFilter filter, TypedMap options) {
        final String dir = asFolder(parentFile.getFullPath());
        if (PathUtils.getHost(dir).length() == 0) {
            // "ftp://" (or "adb://") lists the servers saved for its scheme.
            List<FileSystemEntry> servers = new ArrayList<FileSystemEntry>();
            AppSettings.getInstance().loadServers(dir.substring(0, dir.indexOf("://")), servers);
            return servers;
        }
        return call(dir, new Call<List<FileSystemEntry>>() {
            @Override
            public List<FileSystemEntry> run(FtpConnectionPool.FtpClientSession client, String remote) throws IOException {
                if (!client.changeWorkingDirectory(remote)) {
                    throw new IOException("Not a folder: " + remote);
                }
                List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
                for (FTPFile file : client.listFiles()) {
                    if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
                        continue;
                    }
                    FileSystemEntry entry = new FtpFileInfo(file, dir + file.getName(), null);
                    if (filter == null || filter.accept(entry)) {
                        entries.add(entry);
                    }
                }
                return entries;
            }
        });
    }

    @Override
    public boolean isDirectory(String path) {
        return FtpConnectionPool.getInstance().isDirectory(path);
    }

    @Override
    public boolean fileExists(String path) {
        return getFile(path) != null;
    }

    @Override
    public InputStream openInputStream(String filePath) {
        FtpConnectionPool.FtpClientSession client = null;
        try {
            client = FtpConnectionPool.getInstance().acquire(filePath);
            InputStream in = client.retrieveFileStream(FtpConnectionPool.getRemotePath(filePath));
            if (in == null) {
                throw new IOException(client.getReplyString());
            }
            return new FtpInputStream(in, client);
        } catch (IOException e) {
            if (client != null) {
                client.broken = true;
                FtpConnectionPool.getInstance().release(client);
            }
            throw new FileSystemException(e);
        }
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        return openOutputStream(path, options != null && Boolean.TRUE.equals(options.get("append")));
    }

    /** The upload ends, and its session with it, when the stream is closed. */
    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        FtpConnectionPool.FtpClientSession session = null;
        try {
            session = FtpConnectionPool.getInstance().acquire(path);
            String remote = FtpConnectionPool.getRemotePath(path);
            OutputStream out = append ? session.appendFileStream(remote) : session.storeFileStream(remote);
            if (out == null) {
                throw new IOException(session.getReplyString());
            }
            final FtpConnectionPool.FtpClientSession client = session;
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        if (!client.completePendingCommand()) {
                            throw new IOException(client.getReplyString());
                        }
                        client.logout();
                    } finally {
                        client.disconnect();
                    }
                }
            };
        } catch (IOException e) {
            if (session != null) {
                session.broken = true;
                FtpConnectionPool.getInstance().release(session);
            }
            throw new FileSystemException(e);
        }
    }

    @Override
    public boolean createDirectory(String path) {
        return call(path, new Call<Boolean>() {
            @Override
            public Boolean run(FtpConnectionPool.FtpClientSession client, String remote) throws IOException {
                return client.changeWorkingDirectory(remote) || client.makeDirectory(remote);
            }
        });
    }

    @Override
    public boolean createFile(final String path) {
        if (fileExists(path)) {
            return false;
        }
        return call(path, new Call<Boolean>() {
            @Override
            public Boolean run(FtpConnectionPool.FtpClientSession client, String remote) throws IOException {
                return client.storeFile(remote, new ByteArrayInputStream(new byte[0]));
            }
        });
    }

    /** A folder is emptied first, as servers only remove empty folders. */
    @Override
    public boolean delete(final String path) {
        if (isDirectory(path)) {
            for (FileSystemEntry child : listFiles(new NamedFileEntry(path, FileKind.DIRECTORY), null, null)) {
                delete(child.getFullPath());
            }
        }
        return call(path, new Call<Boolean>() {
            @Override
            public Boolean run(FtpConnectionPool.FtpClientSession client, String remote) throws IOException {
                return client.deleteFile(remote) || client.removeDirectory(remote);
            }
        });
    }

    @Override
    public boolean rename(String fromPath, final String toPath) {
        return call(fromPath, new Call<Boolean>() {
            @Override
            public Boolean run(FtpConnectionPool.FtpClientSession client, String remote) throws IOException {
                return client.rename(remote, FtpConnectionPool.getRemotePath(toPath));
            }
        });
    }
}
