/*
 * Tags archives as category 5, judging only by the known file type; an unknown type (-1) is
 * rejected without any path or extension check.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;

public class ZipFileFilter extends CategoryRule {

    public ZipFileFilter() {
        super(5, "zip");
    }

    @Override
    protected boolean accept(FileEntity file) {
        if (file == null) {
            return false;
        }
        int isZip = 100;
        int fileType = file.getFileType();
        if (fileType == -1) {
            return false;
        } else {
            isZip = FileTypeUtils.isArchive(fileType) ? 5 : isZip;
        }

        if (isZip != 5) {
            return false;
        }
        file.setCategory(5);
        return true;
    }

}
