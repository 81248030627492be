/*
 * Selects audio and video files during a scan by looking up each regular file's extension in
 * FileTypeUtils. Each accepted file becomes a MetaFileEntry with its parent path, name, length and
 * last-modified time.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;

import java.io.File;

/**
 * 媒体文件扫描器
 */
public class MediaFileScanner extends FileScanner {

    @Override
    protected boolean isAcceptable(final File file) {
        // Directories and other non-regular paths are rejected before any extension lookup.
        if (file.isFile()) {
            final String ext = FileTypeUtils.getExtension(file.getName());
            if (null == ext) {
                return false;
            }
            // Lowercasing lets upper-case extensions match; a -1 type rejects the file.
            final int type = FileTypeUtils.getFileType(ext.toLowerCase());
            if (type != -1) {
                return FileTypeUtils.isAudio(type) || FileTypeUtils.isVideo(type);
            }
        }
        return false;
    }

    @Override
    protected LocalFileEntry createItem(final File file) {
        return new MetaFileEntry(file.getParent(), file.getName(), file.length(), file.lastModified());
    }
}
