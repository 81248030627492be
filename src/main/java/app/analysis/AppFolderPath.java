/*
 * A folder entry whose path and full path are both set to the same string by setPath.
 */
package app.analysis;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;

/**
 * A folder path under the app folders view ("appfolder://"), or one folder of an app.
 */
public class AppFolderPath extends FileBase {

    public AppFolderPath() {
        fileType = FileKind.FOLDER;
    }

    public void setPath(String path) {
        this.path = path;
        this.fullPath = path;
    }
}
