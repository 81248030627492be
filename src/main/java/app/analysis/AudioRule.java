/*
 * Category rule that marks a file entity as audio (category 2), choosing its test by what the
 * entity knows: path only, path plus extension, or a file type already resolved from the
 * extension.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;

public class AudioRule extends CategoryRule {

    public AudioRule() {
        super(2, "audio");
    }

    @Override
    protected boolean matches(FileEntity fileEntity) {
        if (fileEntity == null) {
            return false;
        }

        String path = fileEntity.getPath();
        String extension = fileEntity.getExtension();
        // Starts at a value other than 2, so a known file type that is not audio falls through to
        // the rejection below.
        int audioCategory = 100;
        if (extension == null) {
            audioCategory = FileTypeDetector.getCategoryByPath(path);
        } else {
            int fileType = fileEntity.getFileType();
            // -1 is the type FileEntity.create stores when no file type was resolved, so detection
            // falls back to path and extension.
            if (fileType == -1) {
                audioCategory = FileTypeDetector.getCategoryByPathAndExtension(path, extension);
                if (audioCategory != 2) {
                    return false;
                }
            } else {
                if (FileTypeUtils.isAudioType(fileType)) {
                    audioCategory = 2;
                }
            }
        }

        if (audioCategory != 2) {
            return false;
        }

        fileEntity.setCategory(2);
        return true;
    }
}
