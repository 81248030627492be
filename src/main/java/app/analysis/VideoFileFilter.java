/*
 * Tags video entities with category 3; an entity with no extension is always rejected.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;

public class VideoFileFilter extends CategoryRule {
    public VideoFileFilter() {
        super(3, "video");
    }

    @Override
    protected boolean accept(FileEntity file) {
        if (file == null) {
            return false;
        }
        String ext = file.getExtension();
        if (ext == null) {
            return false;
        }
        boolean isVideo = false;
        String path = file.getPath();
        int fileType = file.getFileType();
        // With an unknown type (-1), the path must already be in MediaIndex and the detector must
        // resolve it to 3; otherwise FileTypeUtils.isVideo decides from the known type. A rejected
        // entity keeps its category.
        if (fileType == -1) {
            if (MediaIndex.getInstance().findEntry(path) != null) {
                if (FileTypeDetector.resolveCategory(path, ext) == 3) {
                    isVideo = true;
                }
            }
        } else {
            isVideo = FileTypeUtils.isVideo(fileType);
        }
        if (isVideo) {
            file.setCategory(3);
        }
        return isVideo;
    }

}
