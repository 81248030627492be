package app.analysis;

import android.os.Environment;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileFilter2;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The local files of one type (a FileTypeUtils type) anywhere on the storage, listed flat under
 * the view's root ("apk://"); each is wrapped by wrapEntry.
 */
public abstract class TypedLocalFileSystem implements FileSystem {
    private final int type;

    protected TypedLocalFileSystem(int type) {
        this.type = type;
    }

    protected abstract FileEntry3 wrapEntry(LocalFileEntry entry);

    private static boolean isRoot(String path) {
        return path.endsWith("://");
    }

    private void collect(File dir, FileFilter2 filter, List<FileEntry3> out) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, filter, out);
            } else if (FileTypeUtils.getType(child.getPath()) == type) {
                FileEntry3 entry = wrapEntry(new LocalFileEntry(child));
                if (filter == null || filter.accept(entry)) {
                    out.add(entry);
                }
            }
        }
    }

    @Override
    public List<FileEntry3> listFiles(FileEntry3 parentFile, FileFilter2 filter, TypedMap options) {
        List<FileEntry3> list = new ArrayList<FileEntry3>();
        collect(Environment.getExternalStorageDirectory(), filter, list);
        return list;
    }

    @Override
    public FileEntry3 getFile(String path) {
        if (isRoot(path)) {
            return new NamedFileEntry(path);
        }
        File file = new File(path.substring(path.indexOf("://") + 2));
        return file.exists() ? wrapEntry(new LocalFileEntry(file)) : null;
    }

    @Override
    public boolean isDirectory(String path) {
        return isRoot(path);
    }

    @Override
    public boolean exists2(String path) {
        return getFile(path) != null;
    }

    @Override
    public InputStream openInputStream(String filePath) {
        return FileSystemManager.getInstance().openInputStream(filePath.substring(filePath.indexOf("://") + 2));
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        throw new FileSystemException("Operation not supported for " + path);
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        throw new FileSystemException("Operation not supported for " + path);
    }
}
