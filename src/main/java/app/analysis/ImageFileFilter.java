/*
 * Marks an entity as category 1 when it looks like an image, choosing the test by what the entity
 * already knows.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;

public class ImageFileFilter extends CategoryRule {
    public ImageFileFilter() {
        super(1, "image");
    }

    @Override
    protected boolean accept(FileEntity file) {
        if (file == null) {
            return false;
        }
        String path = file.getPath();
        String ext = file.getExtension();
        // 100 means not an image. With no extension the category is guessed from the path; with an
        // unknown type (-1) it is detected from path and extension; otherwise
        // FileTypeUtils.isImage decides from the known type.
        int isImage = 100;
        int fileType = file.getFileType();
        if (ext == null) {
            isImage = FileTypeDetector.guessCategory(path);
        } else if (fileType == -1) {
            isImage = FileTypeDetector.detectCategory(path, ext);
            if (isImage != 1) {
                return false;
            }
        } else {
            isImage = FileTypeUtils.isImage(fileType) ? 1 : isImage;
        }
        if (isImage != 1) {
            return false;
        }
        file.setCategory(1);
        return true;
    }

}
