/*
 * Scanner that accepts every path that is not a directory and wraps each one as a plain
 * LocalFileEntry.
 */
package app.analysis;

import java.io.File;

/**
 * 文件扫描器
 */
public class FileItemScanner extends FileScanner {
    @Override
    protected boolean isAcceptable(final File file) {
        return !file.isDirectory();
    }

    @Override
    protected LocalFileEntry createItem(final File f) {
        return new LocalFileEntry(f.getParent(), f.getName(), f.length(), f.lastModified());
    }
}
