/*
 * Selects image and video files during a scan by looking up each regular file's extension in
 * FileTypeUtils. Each accepted file becomes a ThumbFileEntry carrying its parent path, name,
 * length and last-modified time.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;

import java.io.File;

public class ExtendedMediaFileScanner extends FileScanner {

    @Override
    protected boolean isAcceptable(final File file) {
        if (file.isFile()) {
            final String ext = FileTypeUtils.getExtension(file.getName());
            if (null == ext) {
                return false;
            }
            // Lowercasing lets upper-case extensions match; a missing extension or a -1 type
            // rejects the file.
            final int type = FileTypeUtils.getFileType(ext.toLowerCase());
            if (type != -1) {
                return FileTypeUtils.isImage(type) || FileTypeUtils.isVideo(type);
            }
        }
        return false;
    }

    @Override
    protected LocalFileEntry createItem(final File f) {
        return new ThumbFileEntry(f.getParent(), f.getName(), f.length(), f.lastModified());
    }
}
