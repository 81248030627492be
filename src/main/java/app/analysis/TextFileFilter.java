/*
 * Marks an entity as text (category 4) and stores its text subtype as the file type.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;

public class TextFileFilter extends CategoryRule {
    public TextFileFilter() {
        super(4, "text");
    }


    @Override
    public boolean accept(FileEntity file) {
        if (file == null) {
            return false;
        }
        String ext = file.getExtension();
        if (ext == null) {
            return false;
        }
        int isTxt = 100;
        int fileType = file.getFileType();
        // Extension checks come first: a nonzero subtype or a known text extension is enough, and
        // only then does a known file type decide.
        int subType = FileTypeUtils.textSubType(ext);
        if (subType != 0) {
            isTxt = 4;
        } else if (FileTypeUtils.isTextExtension(ext)) {
            isTxt = 4;
        } else if (fileType != -1) {
            isTxt = FileTypeUtils.isText(fileType) ? 4 : isTxt;
        }
        if (isTxt != 4) {
            return false;
        }
        // When the match came from the extension list or the file type, the subtype here is 0, and
        // 0 is stored.
        file.fileType(subType);
        file.setCategory(4);
        return true;
    }

}
