/*
 * Accepts only regular files whose lowercased extension maps to a known type that FileTypeUtils
 * classes as an image. Each accepted file is recorded as a MetaFileEntry of parent directory,
 * name, length and modification time.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;

import java.io.File;

public class ImageFileScanner extends FileScanner {
    @Override
    protected LocalFileEntry createItem(File file) {
        return new MetaFileEntry(file.getParent(),
                file.getName(),
                file.length(),
                file.lastModified());
    }

    @Override
    protected boolean isAcceptable(File file) {
        if (file.isFile()) {
            String ext = FileTypeUtils.getExtension(file.getName());
            if (ext == null) {
                return false;
            }
            // For example "a.PNG" is looked up as "png"; a result of -1 falls through to
            // rejection.
            int type = FileTypeUtils.getFileType(ext.toLowerCase());
            if (type != -1) {
                return FileTypeUtils.isImage(type);
            }
        }
        return false;
    }
}
