package com.pelvorix.android.ui.topclassify;

import com.file.android.filemanaget.R;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileObject;

import java.util.List;

/**
 * A folder of the files grouped by app: a category folder (its type, 2 pictures and on), or, of
 * type 20, the folder of one app, which keeps the app's files and the folder rule they matched.
 */
public class ClassifiedFileObject extends ClassifyFolder {
    private List<FileObject> appFiles;
    private String installLocationPath;

    public ClassifiedFileObject(String path, int folderType) {
        super(path, folderType, PathUtils.getFileName(path));
    }

    public int getFolderType() {
        return getIndex();
    }

    /**
     * The title of the view the folder belongs to.
     */
    public int getTitleResId() {
        return R.string.app_folder;
    }

    public List<FileObject> getAppFiles() {
        return appFiles;
    }

    public void setAppFiles(List<FileObject> appFiles) {
        this.appFiles = appFiles;
    }

    public void setInstallLocationPath(String installLocationPath) {
        this.installLocationPath = installLocationPath;
    }
}
